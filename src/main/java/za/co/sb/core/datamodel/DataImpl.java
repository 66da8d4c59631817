/*
 * An empty serializable data object, with no fields of its own.
 */
package za.co.sb.core.datamodel;

public class DataImpl implements Data
{
    private static final long serialVersionUID = -1787305264935346624L;
}
