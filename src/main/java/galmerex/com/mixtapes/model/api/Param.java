/*
 * Holds one name, param_type and value triple as plain strings, each null until set; the constants
 * repeat the field names. Param is not a RealmObject, so its accessors read and write fields
 * directly.
 */
package galmerex.com.mixtapes.model.api;

public class Param {
    public static final String NAME = "name";
    public static final String PARAM_TYPE = "param_type";
    public static final String VALUE = "value";


    private String name;
    private String param_type;
    private String value;


    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setParam_type(String param_type) {
        this.param_type = param_type;
    }

    public String getParam_type() {
        return param_type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }


}
