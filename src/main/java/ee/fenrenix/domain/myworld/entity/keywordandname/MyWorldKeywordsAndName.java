/*
 * Gson-serialisable keyword group made of a name, a numeric type and a list of KeyWordValue
 * entries. Only the type is set at construction, and the name stays null until setKeyWordName.
 * Values are appended with addKeyWordValueList or replaced wholesale with setKeyWordValues.
 */
package ee.fenrenix.domain.myworld.entity.keywordandname;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MyWorldKeywordsAndName {

    @Expose
    @SerializedName("keyWordName")
    private String keyWordName;

    @Expose
    @SerializedName("keyWordType")
    private Integer keyWordType;

    @Expose
    @SerializedName("keyWordValues")
    private ArrayList<KeyWordValue> keyWordValues = new ArrayList<>();

    public MyWorldKeywordsAndName(int myWorldTypesVal) {
        this.keyWordType = myWorldTypesVal;
    }

    public String getKeyWordName() {
        return this.keyWordName;
    }

    public void setKeyWordName(String keyWordName) {
        this.keyWordName = keyWordName;
    }

    public Integer getKeyWordType() {
        return this.keyWordType;
    }

    public void setKeyWordType(Integer keyWordType) {
        this.keyWordType = keyWordType;
    }

    /**
     * Returns the internal list itself, so a caller that adds to or clears it changes this object.
     */
    public ArrayList<KeyWordValue> getKeyWordValues() {
        return this.keyWordValues;
    }

    public void setKeyWordValues(ArrayList<KeyWordValue> keyWordValues) {
        this.keyWordValues = keyWordValues;
    }

    /**
     * Both the current list and the argument must be non-null, since addAll throws
     * NullPointerException otherwise.
     */
    public void addKeyWordValueList(List<KeyWordValue> value) {
        keyWordValues.addAll(value);
    }
}
