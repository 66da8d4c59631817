/*
 * A checked exception for a failed login that carries one or more i18n error codes. The public
 * constructor joins the codes into the message and wraps each code in a SpecificLoginException,
 * whose getLoginExceptionType maps the code to a LoginExceptionType. SpecificLoginException is an
 * inner class, so each instance is bound to the LoginException that created it.
 */
package za.co.sb.core.client.comms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An error thrown if the user's login attempt fails.
 */
public class LoginException extends Exception
{
    private static final long    serialVersionUID                   = 9140064523654881676L;

    /**
     * Set only by getSpecificLoginExceptions(List). It stays null for exceptions built with the
     * String constructor, and so for every SpecificLoginException.
     */
    List<SpecificLoginException> loginExceptions;

    /**
     * Constructor to create a list of specific login exceptions
     */
    public LoginException(List<String> i18nErrorCodes)
    {
        // The message comes from a static helper because the super call must come first; a null
        // list throws NullPointerException here.
        super(getString(i18nErrorCodes));
        
        getSpecificLoginExceptions(i18nErrorCodes);
    }

    /**
     * Used by SpecificLoginException so that one code becomes the message, without building a
     * nested list.
     */
    protected LoginException(String i18nErrorCodes)
    {
        super(i18nErrorCodes);
    }

    private static String getString(List<String> errorCodes)
    {
        StringBuffer buff = new StringBuffer();
        
        for (String curError : errorCodes)
        {
            // Each code gets a trailing separator, e.g. [ERRa, ERRb] gives "ERRa;ERRb;", and an
            // empty list gives "". LoginExceptionFactory.getException splits its input on the same
            // ";".
            buff.append(curError + ";");
        }

        return buff.toString();
    }
    
    protected Collection<SpecificLoginException> getSpecificLoginExceptions(List<String> errorCodes)
    {
        // Replaces any earlier list on each call; each new SpecificLoginException takes this
        // object as its enclosing instance.
        loginExceptions = new ArrayList<SpecificLoginException>();
        
        for (String curError : errorCodes)
        {
            loginExceptions.add(new SpecificLoginException(curError));
        }
        
        return loginExceptions;
    }
    
    public Collection<SpecificLoginException> getSpecificLoginExceptions()
    {
        return loginExceptions;
    }

    public enum LoginExceptionType {
        general, 
        credentialSuspended, 
        credentialLocked, 
        sessionTimeOut, 
        iAmDead, 
        passwordExpired, 
        passwordGracePeriod, 
        incorrectCredential, 
        passwordPreActivation, 
        vascoPreActivation, 
        vascoTokenResynch, 
        vascoTokenBackupExpired, 
        incorrectAccount,
        userAccountSuspended,
        passwordLocked
        
    };

    /**
     * Sub class to manage specific login exceptions
     *
     */
    public class SpecificLoginException extends LoginException
    {
        private String i18nErrorCode;

        public SpecificLoginException(String i18nErrorCode)
        {
            super(i18nErrorCode);
            this.i18nErrorCode = i18nErrorCode;
        }

        public String getI18nErrorCode()
        {
            return i18nErrorCode;
        }
        
        public LoginExceptionType getLoginExceptionType() {
            // Codes are matched exactly and case-sensitively, gERR prefix included; a null code
            // maps to general.
            if (i18nErrorCode == null) {
                return LoginExceptionType.general;
            }
            
            if ("gERRlogin.error.Suspended"
                                       .equals(i18nErrorCode))
            {
                return LoginExceptionType.credentialSuspended;
            }
            if ("gERRlogin.error.CredentialLocked"
                                       .equals(i18nErrorCode))
            {
                return LoginExceptionType.credentialLocked;
            }
            if ("gERRlogin.error.SessionTimeOut"
                                       .equals(i18nErrorCode))
            {
                return LoginExceptionType.sessionTimeOut;
            }
            if ("gERRlogin.error.SessionTimeOut"
                                       .equals(i18nErrorCode))
            {
                return LoginExceptionType.sessionTimeOut;
            }
            if ("gERRlogin.error.InternalError"
                                       .equals(i18nErrorCode))
            {
                return LoginExceptionType.iAmDead;
            }
            if ("gERRlogin.error.PasswordExpired"
                                       .equals(i18nErrorCode))
            {
                return LoginExceptionType.passwordExpired;
            }
            if ("gERRlogin.error.IncorrectCredential"
                                       .equals(i18nErrorCode))
            {
                return LoginExceptionType.incorrectCredential;
            }
            if( "gERRlogin.error.IncorrectAccount"
			                           .equals(i18nErrorCode) )
			{
				return LoginExceptionType.incorrectAccount;
			}
            if ("gERRlogin.error.PasswordPreActivation"
                                       .equals(i18nErrorCode))
            {
                return LoginExceptionType.passwordPreActivation;
            }
            if ("gERRlogin.error.VascoPreActivation"
                                       .equals(i18nErrorCode))
            {
                return LoginExceptionType.vascoPreActivation;
            }
            if ("gERRlogin.error.VascoTokenResync"
                                       .equals(i18nErrorCode))
            {
                return LoginExceptionType.vascoTokenResynch;
            }
            if ("gERRlogin.error.VascoTokenBackupExpired"
                                       .equals(i18nErrorCode))
            {
                return LoginExceptionType.vascoTokenBackupExpired;
            }
            if ("gERRlogin.error.UserAccountSuspended"
                                                      .equals(i18nErrorCode))
            {
                return LoginExceptionType.userAccountSuspended;
            }
            if ("gERRlogin.error.PasswordLocked"
			                                          .equals(i18nErrorCode))
			{
				return LoginExceptionType.passwordLocked;
			}
             
            // Reached for any code not listed above, e.g. "ERRlogin.error.Suspended" without the
            // leading g.
            return LoginExceptionType.general;
        }
    }
    
}
