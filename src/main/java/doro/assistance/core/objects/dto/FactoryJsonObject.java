package doro.assistance.core.objects.dto;

/**
 * One {"name", "value", "last-modified"} entry of a factory configuration array or of a remote
 * configuration "write" array.
 */
public class FactoryJsonObject {

    private String name;
    private String value;
    /**
     * The JSON key is "last-modified". This class has a setter for it but no getter.
     */
    private String last_Modified;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLast_Modified(String last_Modified) {
        this.last_Modified = last_Modified;
    }
}
