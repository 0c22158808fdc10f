/*
 * Holds one name and value; both are final, are set only in the constructor and are stored as
 * given, null included.
 */
package garneRio.EduYunClient.pay;

/**
 * One name=value part of a payment signature.
 */
public class NameValuePair {
    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
