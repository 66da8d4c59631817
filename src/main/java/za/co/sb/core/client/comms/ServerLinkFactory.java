package za.co.sb.core.client.comms;

import za.co.sb.core.client.comms.http.HttpServerLink;

/**
 * <p>Function is to provide instances of <code>ServerLink</code> implementations.</p>
 *
 */
public class ServerLinkFactory
{
    /**
     * The field to keep an instance of this class.
     */
    private static ServerLinkFactory serverLinkFactoryField = null;

    /**
     * Construct an instance of this class.
     */
    private ServerLinkFactory()
    {}

    /**
     * <p>Function is to return an implementation of <code>ServerLink</code> class.</p>
     *
     * @exception InstantiationException Invalid properties load for the client to connect to the server.
     * @return ServerLink Returns an implementation of <code>ServerLink</code> class.
     */
    public ServerLink getServerLink()
                             throws InstantiationException
    {
        // Get the class name
        String moduleServerLink = System.getProperty(JNLPValues.SERVER_LINK_CLASS.toString(), "");

        // Use the default server link if no class name was configured
        if ("".equals(moduleServerLink))
        {
            return new HttpServerLink();
        }

        Class cls = null;
        try
        {
            // Get the server link class
            cls = Class.forName(moduleServerLink);

            // Return class new instance
            return(ServerLink)cls.newInstance();
        }
        catch (IllegalAccessException ex)
        {
            throw new InstantiationException(ex.getMessage());
        }
        catch (ClassNotFoundException ex)
        {
            throw new InstantiationException(ex.getMessage());
        }
        catch (SecurityException ex)
        {
            throw new InstantiationException(ex.getMessage());
        }
    }

    /**
     * <p>Function is to return an implementation of <code>ServerLinkFactory</code> class.</p>
     *
     * @return ServerLinkFactory Returns an implementation of <code>ServerLinkFactory</code> class.
     */
    public static ServerLinkFactory getInstance()
    {
        if (serverLinkFactoryField == null)
        {
            serverLinkFactoryField = new ServerLinkFactory();
        }

        return serverLinkFactoryField;
    }
}
