/*
 * Checks that one semicolon-separated string of login error codes, each bare or prefixed with ERR
 * or gERR, yields a single LoginException with one specific exception per code, in input order.
 */
package za.co.sb.core.client.comms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import za.co.sb.core.client.comms.LoginException.LoginExceptionType;
import za.co.sb.core.client.comms.LoginException.SpecificLoginException;

class LoginExceptionFactoryTest
{
    @Test
    void decodesEachCodeToItsType()
    {
        // The third code already has the gERR prefix and the first has none; the expected message
        // shows all four with gERR and a trailing ';'.
        LoginException exception = LoginExceptionFactory.getInstance().getException(
                "login.error.CredentialLocked;ERRlogin.error.PasswordExpired;gERRlogin.error.UserAccountSuspended;login.error.Unheard");

        assertEquals("gERRlogin.error.CredentialLocked;gERRlogin.error.PasswordExpired;gERRlogin.error.UserAccountSuspended;gERRlogin.error.Unheard;",
                exception.getMessage());
        // login.error.Unheard matches no known code and falls back to general; the list comparison
        // also requires the input order to be kept.
        assertEquals(List.of(LoginExceptionType.credentialLocked, LoginExceptionType.passwordExpired,
                LoginExceptionType.userAccountSuspended, LoginExceptionType.general),
                exception.getSpecificLoginExceptions().stream().map(SpecificLoginException::getLoginExceptionType).collect(Collectors.toList()));
    }
}
