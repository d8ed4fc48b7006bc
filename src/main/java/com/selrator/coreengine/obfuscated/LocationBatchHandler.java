package com.selrator.coreengine.obfuscated;

import java.util.List;

/** A handler interface for batches of locations. */
public interface LocationBatchHandler {

  /**
   * Handle the supplied list of batched location fixes.
   *
   * @param locationFixes the list of locations
   * @return true if the handler has handled the locations, false otherwise
   */
  boolean handleLocations(List<GpsSensorData> locationFixes);
}
