package signin;

/**
 * Marks the SignInOptions constructor as reached from inside this package; it holds nothing.
 */
final class AccessMarker {
}
