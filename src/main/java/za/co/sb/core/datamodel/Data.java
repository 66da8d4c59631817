package za.co.sb.core.datamodel;

import java.io.Serializable;

/**
 * The base of the data that the client exchanges with the server.
 */
public interface Data extends Serializable
{
}
