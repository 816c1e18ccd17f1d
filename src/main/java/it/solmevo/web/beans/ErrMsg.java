/*
 * Holds an error message, the Throwable behind it and a back page in one Serializable bean; each
 * field is set and read through plain accessors that store any value, null included, without
 * checks.
 */
package it.solmevo.web.beans;

import java.io.Serializable;

public class ErrMsg implements Serializable
{
    private String msg;
	private Throwable throwable;
    private String backPage;
    
    public String getMsg()
    {
        return this.msg;
    }        

    public void setMsg(String msg)
    {
        this.msg = msg;
    }


    public String getBackPage()
    {
        return this.backPage;
    }        

    public void setBackPage(String backPage)
    {
        this.backPage = backPage;
    }


    public Throwable getThrowable()
    {
        return this.throwable;
    }        

    public void setThrowable(Throwable throwable)
    {
        this.throwable = throwable;
    }
}
