/*
 * Queues a list of changed name/value parameters. setUpdatedParameters or read fills the list,
 * write stores it as a count followed by the pairs, and execute sends it through deleteTasks. An
 * empty list counts as done without any call.
 */
package com.nortedor.mpost.queued.action;

import app.util.ServiceLocator;
import app.util.ByteArrayUtils;
import app.util.Pair;

import app.sync.QueuedAction;

import com.nortedor.shared.Tools;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NotifyParametersUpdateQAE extends QueuedAction {
  /**
   * Created as an ArrayList in the constructor, which the cast in execute depends on.
   */
  public List<Pair<String, String>> parameters;

  public NotifyParametersUpdateQAE() {
    this.parameters = new ArrayList<>();
  }

  /**
   * Takes the changed parameters, each name with its new value.
   */
  public final void setUpdatedParameters(List<Tools.Types.KeyValuePair<String, String>> updates) {
    this.parameters.clear();
    for (Tools.Types.KeyValuePair<String, String> update : updates) {
      this.parameters.add(new Pair<>(update.getKey(), update.getValue()));
    }
  }

  @Override
  public final void read(ByteArrayUtils.ByteReader reader) throws IOException {
    // The count was written with writeShort, so the list has to stay within what a short holds for
    // the round trip to match.
    final int count = reader.readShort();
    this.parameters.clear();
    for (int index = 0; index < count; ++index) {
      // Each pair is a short-string name followed by a string value, the same order write() uses.
      final Pair<String, String> parameter =
        new Pair<>(reader.readShortString(), reader.readString());
      this.parameters.add(parameter);
    }
  }

  @Override
  public final void write(ByteArrayUtils.ByteWriter writer) {
    final int count = this.parameters.size();
    writer.writeShort(count);
    for (int index = 0; index < count; ++index) {
      final Pair<String, String> parameter = this.parameters.get(index);
      writer.writeShortString(parameter.first);
      writer.writeString(parameter.second);
    }
  }

  @Override
  public final boolean execute(Context context) {
    boolean executed;

    // Send only if there are parameters...
    if (!this.parameters.isEmpty()) {
      executed = ServiceLocator.syncInfo.deleteTasks(
        (ArrayList<Pair<String, String>>) this.parameters);
    } else {
      executed = true;
    }
    return executed;
  }
}
