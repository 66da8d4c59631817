package za.co.sb.core.to;

import java.io.Serializable;

/**
 * The base of the objects that a module data carries to the server and back. A transfer object
 * travels as bytes, in the format that a {@link SerializationType} names.
 */
public class TransferObject implements Serializable
{
    private static final long serialVersionUID = 2405172041950251807L;
}
