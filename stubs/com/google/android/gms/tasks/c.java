// Stand-in for Play services' OnCompleteListener under the name the code calls.
package com.google.android.gms.tasks;

public interface c<T> {
    void a(f<T> task);
}
