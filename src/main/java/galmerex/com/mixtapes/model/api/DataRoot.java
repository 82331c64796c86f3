package galmerex.com.mixtapes.model.api;

import java.util.List;

/**
 * A request body of records, {"resource":[...]}.
 */
public class DataRoot {

    private List<Resource> resource;

    public void setResource(List<Resource> resource) {
        this.resource = resource;
    }
}
