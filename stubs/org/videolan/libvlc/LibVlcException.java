// Stand-in for libVLC's org.videolan.libvlc.LibVlcException: the player could not be made.
package org.videolan.libvlc;

public class LibVlcException extends Exception {
}
