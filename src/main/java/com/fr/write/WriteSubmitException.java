/*
 * A write exception that also carries a builtinFail flag, true unless changed; the setter returns
 * this, so it can be chained in a throw.
 */
package com.fr.write;

public class WriteSubmitException extends WriteException {

    private boolean builtinFail = true;

    public WriteSubmitException(String message,Throwable e){
        super(message,e);
    }

    public WriteSubmitException(String message){
        super(message);
    }

    public boolean isBuiltinFail() {
        return builtinFail;
    }

    public WriteSubmitException setBuiltinFail(boolean b) {
        builtinFail = b;
        return this;
    }
}
