package unnamed

/** Provides a static class that cannot be instantiated. */
class NonInstantiable private constructor()
