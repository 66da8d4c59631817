/*
 * Checks that the factory gives an HttpServerLink both by default and when SERVER_LINK_CLASS names
 * it, and throws InstantiationException for a class name that cannot be loaded.
 */
package za.co.sb.core.client.comms;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import za.co.sb.core.client.comms.http.HttpServerLink;

class ServerLinkFactoryTest
{
    @Test
    void givesTheDefaultOrTheConfiguredServerLink() throws Exception
    {
        // This first check relies on SERVER_LINK_CLASS not yet being set in this JVM.
        assertInstanceOf(HttpServerLink.class, ServerLinkFactory.getInstance().getServerLink());

        System.setProperty(JNLPValues.SERVER_LINK_CLASS.toString(), HttpServerLink.class.getName());
        assertInstanceOf(HttpServerLink.class, ServerLinkFactory.getInstance().getServerLink());

        System.setProperty(JNLPValues.SERVER_LINK_CLASS.toString(), "za.co.sb.NoSuchLink");
        assertThrows(InstantiationException.class, () -> ServerLinkFactory.getInstance().getServerLink());
    }
}
