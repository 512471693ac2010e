/*
 * Holds MongoDB credentials, starting with the single credential passed to its constructor, which
 * a final field also keeps.
 */
package unnamed;

import com.mongodb.MongoCredential;

import java.util.ArrayList;

class CredentialList2 extends ArrayList<MongoCredential> {

    private final MongoCredential credential;

    CredentialList2(MongoNetTest mongoNetTest, final MongoCredential credential) {
        super();
        this.credential = credential;
        this.add(this.credential);
    }
}
