package serialization;

public abstract class ResizableBuffer {

	public abstract int getLength();

	public abstract Object getData();

	public abstract void setLength(int i);

	// Bit 0 of flags means "use the default": one more than the current length.
	public static void ensureCapacity$default(ResizableBuffer instance, int requested, int flags, Object defaults) {
		// Any non-null defaults object is rejected with UnsupportedOperationException, so callers
		// must pass null.
		if (defaults == null) {
			if ((flags & 1) != 0) {
				requested = instance.getLength() + 1;
			}

			instance.setLength(requested);
		} else {
			throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: ensureCapacity");
		}
	}
}
