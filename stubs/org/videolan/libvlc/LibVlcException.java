package org.videolan.libvlc;

/**
 * Stand-in for libVLC's org.videolan.libvlc.LibVlcException: the player could not be made.
 */
public class LibVlcException extends Exception {
}
