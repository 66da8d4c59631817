package za.co.sb.core.client.authentication;

/**
 * Holds the names of the signed-in user, which the connection managers send with every request.
 * The calling application sets them once the user is known.
 */
public class UserSingleton
{
    private static String userName     = null;
    private static String bankName     = null;
    private static String customerName = null;

    private UserSingleton()
    {
    }

    public static void setUser(String theUserName, String theBankName, String theCustomerName)
    {
        userName = theUserName;
        bankName = theBankName;
        customerName = theCustomerName;
    }

    public static String getUserName()
    {
        return userName;
    }

    public static String getBankName()
    {
        return bankName;
    }

    public static String getCustomerName()
    {
        return customerName;
    }
}
