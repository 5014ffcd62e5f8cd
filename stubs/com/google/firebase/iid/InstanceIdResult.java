// Stand-in for Firebase's InstanceIdResult (not served): the token of this app instance.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
