/*
 * Exception that wraps a network failure together with an integer category. Its message is taken
 * from the wrapped throwable.
 */
package com.zenribex.airdiskhdd.server;

public class NetError extends Exception{
    private Throwable exception;
    private int type = NoConnectError;

    public static final int ParseError        = 0;
    public static final int NoConnectError    = 1;
    /**
     * The codes run consecutively from 0: AuthError 2, NoDataError 3, BusinessError 4, OtherError
     * 5.
     */
    public static final int AuthError         = NoConnectError + 1;
    public static final int NoDataError       = AuthError + 1;
    public static final int BusinessError     = NoDataError + 1;
    public static final int OtherError        = BusinessError + 1;

    public NetError(Throwable exception,int type) {
        this.exception = exception;
        this.type = type;
    }

    @Override
    public String getMessage() {
        // Returns null when no cause was wrapped, instead of the Exception's own message.
        if(exception!=null)
            return exception.getMessage();
        return null;
    }

    public int getType(){
        return this.type;
    }
}
