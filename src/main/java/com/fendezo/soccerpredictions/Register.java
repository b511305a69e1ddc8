package com.fendezo.soccerpredictions;

/**
 * A plain stand-in for the registration screen, which is not part of this code and is not
 * rebuilt. Its title is its label in the manifest.
 */
public class Register extends Login {
}
