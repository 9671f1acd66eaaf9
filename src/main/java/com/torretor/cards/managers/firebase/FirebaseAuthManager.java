/*
 * Declares a package-private static login method whose body is empty, so calling it does nothing.
 */
package com.torretor.cards.managers.firebase;

public class FirebaseAuthManager {
    static void login() {
    }
}
