/*
 * Groups a wrapper string, a list of Param objects and a list of UserMixtape objects read from the
 * resource key. Lists are stored and returned by reference and are null until set.
 */
package galmerex.com.mixtapes.model.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParamRoot{
    /**
     * PARAMS matches the params field; no constant names wrapper or resource.
     */
    public static final String PARAMS = "params";

    private String wrapper;
    private List<Param> params;

    @SerializedName("resource")
    private List<UserMixtape> userMixtape;

    public void setParams(List<Param> params) {
        this.params = params;
    }

    public List<Param> getParams() {
        return params;
    }

    public void setUserMixtape(List<UserMixtape> userMixtape) {
        this.userMixtape = userMixtape;
    }

    public List<UserMixtape> getUserMixtape() {
        return userMixtape;
    }

    public String getWrapper() {
        return wrapper;
    }

    public void setWrapper(String wrapper) {
        this.wrapper = wrapper;
    }
}
