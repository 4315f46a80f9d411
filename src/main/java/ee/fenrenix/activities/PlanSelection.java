/*
 * Dialog that lets the user pick a plan from radio buttons, with the plan stored in Preferences
 * checked at first. Picking one saves it, reloads the plan's channels at once, queues an EPG load,
 * then closes the dialog.
 */
package ee.fenrenix.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.RadioGroup;

import ee.fenrenix.R;
import ee.fenrenix.domain.Plan;
import ee.fenrenix.tasks.LoadEPGTask;
import ee.fenrenix.tasks.TaskRunnerService;
import ee.fenrenix.tasks.plans.LoadPlanChannels;

import java.util.HashMap;
import java.util.Map;

public class PlanSelection extends Dialog {

	/**
	 * Maps each Plan to its radio button id. Every plan that Preferences can return needs an
	 * entry, because check() unboxes the looked-up id. The listener searches the entries in
	 * reverse, from the checked id back to a Plan.
	 */
	static Map<Plan, Integer> PLANS = new HashMap<Plan, Integer>() {{
		put(Plan.S, R.id.plan_S);
		put(Plan.M, R.id.plan_M);
		put(Plan.L, R.id.plan_L);
		put(Plan.XL, R.id.plan_XL);
		put(Plan.ALL, R.id.plan_ALL);
	}};

	private BaseActivity activity;

	public RadioGroup radioGroup;

	public PlanSelection(BaseActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan_selection);
		setTitle(R.string.plan_selection_title);

		radioGroup = (RadioGroup) findViewById(R.id.plan_selection_radio);

		prepareSelection();
	}

	private void prepareSelection() {
		final Preferences preferences = new Preferences(getContext());
		// The listener is attached only after this check(), so pre-selecting the saved plan does
		// not save it again or trigger reloads.
		radioGroup.check(PLANS.get(preferences.getSelectedPlan()));
		radioGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (Map.Entry<Plan, Integer> entry: PLANS.entrySet()) {
					if (entry.getValue() == checkedId) {
						preferences.setSelectedPlan(entry.getKey());
						TaskRunnerService.runTaskImmediately(activity.getMainApplication(), LoadPlanChannels.class, null);
						TaskRunnerService.startTask(getContext(), LoadEPGTask.class, null);
						break;
					}
				}
				// Dismisses even when no entry matched, so any change closes the dialog.
				PlanSelection.this.dismiss();
			}
		});
	}

}
