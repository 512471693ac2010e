/*
 * A list holding one credential: the constructor keeps the owning test and the credential, then
 * adds that credential as its only element.
 */
package unnamed;

import com.mongodb.MongoCredential;

import java.util.ArrayList;

class MongoRepStatusTest$9
  extends ArrayList<MongoCredential>
{
  final MongoCredential credential;
  final MongoRepStatusTest outer;

  MongoRepStatusTest$9(MongoRepStatusTest test, MongoCredential userCredential)
  {
    outer = test;credential = userCredential;add(credential);
  }
}
