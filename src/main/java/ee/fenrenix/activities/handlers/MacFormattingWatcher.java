/*
 * Keeps an EditText's content in grouped hex form as the user types. After each edit the text is
 * reduced to hex digits, capped at 12, split into groups of four with SEPARATOR, upper-cased and
 * written back; for example, "ab12cd34ef56" becomes "AB12.CD34.EF56". The watcher detaches itself
 * around the write-back so its own replace does not trigger it again.
 */
package ee.fenrenix.activities.handlers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import ee.fenrenix.utils.Logger;

public class MacFormattingWatcher implements TextWatcher {

	/**
	 * Public and mutable; its value is also placed inside a regex character class when detecting a
	 * typed separator.
	 */
	public static Character SEPARATOR =  '.';
	
	private final EditText macAddress;
	
	public MacFormattingWatcher(EditText macAddress) {
		this.macAddress = macAddress;
	}
	
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		this.macAddress.removeTextChangedListener(this);
		formatMacAddress(s);
		this.macAddress.addTextChangedListener(this);
	}

	/**
	 * A separator goes in whenever the next character would land at a 1-based position divisible
	 * by 5. With four digits already written the length is 5, so "." precedes the fifth digit, and
	 * 12 digits give at most 14 characters.
	 */
	private void formatMacAddress(Editable s) {
		String enteredMac = s.toString();
		String macWithCharactersCleared = clearNonMacCharacters(enteredMac);
		String filteredMAC = macWithCharactersCleared.substring(0, Math.min(12, macWithCharactersCleared.length()));
		
		StringBuilder formattedMAC = new StringBuilder();
		for (int i = 0; i < filteredMAC.length(); i++) {  
			int length = 1 + formattedMAC.length();
			if (length % 5 == 0){
				formattedMAC.append(SEPARATOR);
			}
			formattedMAC.append(filteredMAC.charAt(i));	
		}
		Logger.d("MAC", "filteredMAC: " + filteredMAC);
		Logger.d("MAC", "formattedMAC: " + formattedMAC.toString());
		Logger.d("MAC", "enteredMac: " + enteredMac);
		String toShow = formattedMAC.toString().toUpperCase();
		// When the result is not yet full and the user has just typed a separator after four hex
		// digits, the separator is kept at the end. For example, "1234." filters to "1234" and
		// would otherwise lose the typed dot; "12345678." likewise ends as "1234.5678.".
		if ((toShow.length() < 14 && enteredMac.length() > 4)
				&& enteredMac.substring(enteredMac.length() - 5, enteredMac.length()).matches("[0-9A-Fa-f]{4}[" + SEPARATOR + "]")){
			Logger.d("MAC", "dot added ");
			Logger.d("MAC", "substring: " + enteredMac.substring(enteredMac.length() - 5, enteredMac.length()));
				toShow = formattedMAC.toString() + SEPARATOR;
		}
		
		s.replace(0, s.length(), toShow);
	}

	private String clearNonMacCharacters(String macString) {
		return macString.replaceAll("[^0-9A-Fa-f]", "");
	}
}
