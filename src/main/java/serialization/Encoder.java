package serialization;

import types.TypeDescriptor;

import java.util.List;

public interface Encoder {

	public Object encode(TypeDescriptor descriptor, List params);
}
