package za.co.sb.core.authentication.to;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import za.co.sb.core.to.TransferObject;

/**
 * A user name and the credentials that sign that user in.
 */
public class CredentialListTO extends TransferObject
{
    private static final long       serialVersionUID = 3580123904726342262L;
    private String                  username;
    private ArrayList<CredentialTO> credentialTOList;

    private CredentialListTO()
    {
    }

    public CredentialListTO(String username, List<CredentialTO> credentialTOList)
    {
        this.username = username;
        this.credentialTOList = new ArrayList<CredentialTO>(credentialTOList);
    }

    public String getUsername()
    {
        return username;
    }

    public List<CredentialTO> getCredentialTOList()
    {
        return credentialTOList;
    }

    /**
     * Returns the login form: j_username, then each credential as "j_" and its name in lower case
     * (so the password is j_password), all values URL-encoded.
     */
    public String getAuthString()
    {
        StringBuilder form = new StringBuilder("j_username=").append(URLEncoder.encode(username, StandardCharsets.UTF_8));
        for (CredentialTO credentialTO : credentialTOList)
        {
            form.append("&j_").append(credentialTO.getName().toLowerCase()).append('=')
                    .append(URLEncoder.encode(credentialTO.getValue(), StandardCharsets.UTF_8));
        }
        return form.toString();
    }
}
