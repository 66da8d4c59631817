package za.co.sb.core.client.comms;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to wrap multiple login exceptions and return an object
 * that represents all the exceptions thrown.
 *
 */
public class LoginExceptionFactory {
    
    private static LoginExceptionFactory instance = null;
    
    //Should never be instantiated directly. This enforces that it is a singleton
    private LoginExceptionFactory() {}
    
    public static LoginExceptionFactory getInstance() {
        
        if (instance == null) {
            instance = new LoginExceptionFactory();
        }
        
        return instance;
    }
    
    public LoginException getException(String exceptionCode) {
        
        String[] exceptions = exceptionCode.split(";");
                
        List<String> exceptionList = new ArrayList<String>();
        
        for (int i = 0; i < exceptions.length; i++) {
                        
            if (exceptions[i].startsWith("ERR")) {
                exceptionList.add("g".concat(exceptions[i]));
            } else if (!exceptions[i].startsWith("gERR")) {
                // Add the "gERR" prefix to any exception which doesn't have it
                exceptionList.add("gERR".concat(exceptions[i]));
            } else {
                exceptionList.add(exceptions[i]);
            }
            
        }
        
        return new LoginException(exceptionList);
    }
}
