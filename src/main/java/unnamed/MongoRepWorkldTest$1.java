/*
 * A list of MongoDB credentials that starts with the given credential; the constructor also keeps
 * the owning test object.
 */
package unnamed;

import com.mongodb.MongoCredential;

import java.util.ArrayList;

class MongoRepWorkldTest$1 extends ArrayList<MongoCredential> {
    final MongoCredential credential;
    final MongoRepWorkldTest this$0;

    MongoRepWorkldTest$1(MongoRepWorkldTest test, MongoCredential credential) {
        this.this$0 = test;
        this.credential = credential;
        this.add(this.credential);
    }
}
