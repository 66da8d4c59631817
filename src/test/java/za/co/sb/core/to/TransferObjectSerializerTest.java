/*
 * For each SerializationType, puts a CredentialListTO into a ModuleDataImpl, reads it back through
 * DataTranslator, and checks the username, the credential state and the auth string built from
 * them.
 */
package za.co.sb.core.to;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import za.co.sb.core.authentication.to.CredentialListTO;
import za.co.sb.core.authentication.to.CredentialTO;
import za.co.sb.core.datamodel.ModuleDataImpl;
import za.co.sb.core.translator.DataTranslator;

class TransferObjectSerializerTest
{
    @ParameterizedTest
    @EnumSource(SerializationType.class)
    void transferObjectRoundTripsThroughModuleData(SerializationType type) throws Exception
    {
        CredentialListTO credentials = new CredentialListTO("alice", List.of(new CredentialTO("VASCOGO3", "123 456", "L")));

        CredentialListTO back = (CredentialListTO) DataTranslator.getTransferObjectFromModuleData(
                new ModuleDataImpl("auth", "LoginBean", "getUserList", credentials, type), type);
        assertEquals("alice", back.getUsername());
        assertEquals("L", back.getCredentialTOList().get(0).getState());
        // The credential type VASCOGO3 becomes the lower-case field j_vascogo3, and the space in
        // "123 456" is form-encoded as "+".
        assertEquals("j_username=alice&j_vascogo3=123+456", back.getAuthString());
    }
}
