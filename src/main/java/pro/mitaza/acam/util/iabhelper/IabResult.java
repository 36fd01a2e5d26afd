package pro.mitaza.acam.util.iabhelper;

/**
 * The outcome of a billing operation: the billing response code and a message that explains it.
 */
public class IabResult {
    /**
     * Both fields are set only in the constructor and never change.
     */
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }
}
