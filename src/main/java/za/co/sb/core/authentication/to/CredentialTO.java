package za.co.sb.core.authentication.to;

import java.io.Serializable;

/**
 * One credential of a user: its name ("PASSWORD", "VASCOGO3", ...), its value and its state ("L"
 * where it is locked).
 */
public class CredentialTO implements Serializable
{
    private static final long serialVersionUID = -7030709455810400163L;
    private String            name;
    private String            value;
    private String            state;

    private CredentialTO()
    {
    }

    public CredentialTO(String name, String value, String state)
    {
        this.name = name;
        this.value = value;
        this.state = state;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    public String getState()
    {
        return state;
    }
}
