/*
 * Stand-in for the class that ships with the app's native rustls library (not on a registry):
 * empty, so that GrcDevicePlugin's classpath check finds it.
 */
package org.rustls.platformverifier;

public final class CertificateVerifier {}
