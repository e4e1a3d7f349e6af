/*
 * Runs a list of feature tests one at a time and records whether each was acknowledged. The
 * constructor and moveNext take features from the front of a pending queue into one current slot.
 * moveNext first files the current feature and its acknowledgment flag into the tested list and
 * clears the per-feature state. Outside code sets the alarm and acknowledgment flags through the
 * package setters, except for the dispatch-number feature, which is checked as soon as it becomes
 * current. serialize and deserialize carry the whole state through a Tools.Buffer in one fixed
 * field order.
 */
package com.nortedor.valviro.bs;

import android.Manifest;
import android.content.Context;

import com.nortedor.shared.IValviRoManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LWPTest implements IValviRoManager.ILWPTest {

    private LWPTest() {}

    /**
     * maxNanoTime is an absolute deadline on the System.nanoTime clock, not a length, because
     * isTestDurationExpired compares it directly with the current nanoTime. featuresToTest is
     * copied, so later changes to the caller's list do not reach this test. With an empty list the
     * current feature stays -1 and hasNextTest is false from the start.
     */
    LWPTest(Context context, long startNanoTime, long maxNanoTime, List<Integer> featuresToTest, String customDispatchNumber) {
        m_startNanoTime = startNanoTime;
        m_maxNanoTime = maxNanoTime;

        m_currentFeature = -1;
        m_alarmRaised = false;
        m_acknowledgmentReceived = false;
        m_featureFailure = 0;

        m_featuresToTest.addAll(featuresToTest);
        m_dispatchNumber = customDispatchNumber;
        // This must come last, because taking the dispatch-number feature runs testDispatchNumber
        // at once, and that reads m_dispatchNumber.
        shiftNextFeature(context);
    }

    private long m_startNanoTime;
    private long m_maxNanoTime;

    /**
     * -1 means no feature is current.
     */
    private volatile int m_currentFeature;
    private volatile boolean m_alarmRaised;
    private volatile boolean m_acknowledgmentReceived;
    /**
     * 0 means no failure; testDispatchNumber sets 2 for a number mismatch and 1 for missing call
     * permission, and moveNext resets it.
     */
    private int m_featureFailure;

    private final List<Integer> m_featuresToTest = new ArrayList<>();
    private String m_dispatchNumber;
    private final List<Tools.Types.KeyValuePair<Integer, Boolean>> m_testedFeatures = new ArrayList<>();

    @Override
    public synchronized int getCurrentFeature() {
        return m_currentFeature;
    }

    @Override
    public synchronized boolean getAlarmRaised() {
        return m_alarmRaised;
    }

    synchronized void setAlarmRaised(boolean value) {
        m_alarmRaised = value;
    }

    @Override
    public synchronized boolean getAcknowledgmentReceived() {
        return m_acknowledgmentReceived;
    }

    synchronized void setAcknowledgmentReceived(boolean value) {
        m_acknowledgmentReceived = value;
    }

    @Override
    public boolean isTestDurationExpired() {
        return System.nanoTime() > m_maxNanoTime;
    }

    @Override
    public boolean isFeatureSucceeded() {
        return m_acknowledgmentReceived;
    }

    @Override
    public int getFeatureFailure() {
        return m_featureFailure;
    }

    @Override
    public synchronized boolean hasNextTest() {
        return !m_featuresToTest.isEmpty();
    }

    @Override
    public synchronized void moveNext(Context context) {
        // Skipped when no feature is current, so an empty queue adds no entry. The outcome is the
        // acknowledgment flag alone, whatever the alarm flag holds.
        if(m_currentFeature != -1) {
            Tools.Types.KeyValuePair<Integer, Boolean> feature = new Tools.Types.KeyValuePair<>(m_currentFeature, m_acknowledgmentReceived);
            m_testedFeatures.add(feature);
            m_currentFeature = -1;
            m_alarmRaised = false;
            m_acknowledgmentReceived = false;
            m_featureFailure = 0;
        }

        shiftNextFeature(context);
    }

    @Override
    public synchronized List<Tools.Types.KeyValuePair<Integer, Boolean>> getResult() {
        // Builds a new list on each call: tested features, then the current one with its
        // acknowledgment so far, then each pending feature as false. Example: tested (3,true),
        // current 5 unacknowledged and pending 7 give (3,true), (5,false), (7,false).
        List<Tools.Types.KeyValuePair<Integer, Boolean>> result = new ArrayList<>();

        for(int i = 0, ic =  m_testedFeatures.size(); i < ic; ++i) {
            result.add(m_testedFeatures.get(i));
        }
        if(m_currentFeature != -1) {
            Tools.Types.KeyValuePair<Integer, Boolean> feature = new Tools.Types.KeyValuePair<>(m_currentFeature, m_acknowledgmentReceived);
            result.add(feature);
        }
        for(int i = 0, ic = m_featuresToTest.size(); i < ic; ++i) {
            Integer feature = m_featuresToTest.get(i);
            Tools.Types.KeyValuePair<Integer, Boolean> notfeature = new Tools.Types.KeyValuePair<>(feature, false);
            result.add(notfeature);
        }

        return result;
    }



    static LWPTest buildFromBuffer(Tools.Buffer.Reader reader) {
        LWPTest result = new LWPTest();
        try {
            result.deserialize(reader);
        } catch (IOException ignore) {
            // A read failure yields null rather than a partly filled test.
            result = null;
        }
        return result;
    }

    public void serialize(Tools.Buffer.Writer writer) {
        // The order must match deserialize. The dispatch number and failure code go last so that
        // deserialize can treat them as optional.
        writer.addInt64(m_startNanoTime);
        writer.addInt64(m_maxNanoTime);
        writer.addInt8(m_currentFeature);
        writer.addBoolean(m_alarmRaised);
        writer.addBoolean(m_acknowledgmentReceived);
        int featuresToTestCount = m_featuresToTest.size();
        writer.addInt8(featuresToTestCount);
        for (int i = 0; i < featuresToTestCount; ++i) {
            writer.addInt8(m_featuresToTest.get(i));
        }
        int testedFeatureCount = m_testedFeatures.size();
        writer.addInt8(testedFeatureCount);
        for(int i = 0; i < testedFeatureCount; ++i) {
            Tools.Types.KeyValuePair<Integer, Boolean> testedFeature = m_testedFeatures.get(i);
            writer.addInt8(testedFeature.getKey());
            writer.addBoolean(testedFeature.getValue());
        }

        writer.putString(m_dispatchNumber);
        writer.putInt(m_featureFailure);
    }

    private void deserialize(Tools.Buffer.Reader reader) throws IOException {
        m_startNanoTime = reader.peekInt64();
        m_maxNanoTime = reader.peekInt64();
        m_currentFeature = reader.peekInt8();
        m_alarmRaised = reader.peekBoolean();
        m_acknowledgmentReceived = reader.peekBoolean();

        int i, ic;

        ic = reader.peekInt8();
        m_featuresToTest.clear();
        for(i = 0; i < ic; ++i) {
            int featureToTest = reader.peekInt8();
            m_featuresToTest.add(featureToTest);
        }
        ic = reader.peekInt8();
        m_testedFeatures.clear();
        for(i = 0; i < ic; ++i) {
            int testedFeature = reader.peekInt8();
            boolean status = reader.peekBoolean();
            m_testedFeatures.add(new Tools.Types.KeyValuePair<>(testedFeature, status));
        }
        // Shorter buffers still load; the dispatch number then stays null and the failure code
        // stays 0.
        if(reader.hasMoreData()) {
            m_dispatchNumber = reader.pullString();
            m_featureFailure = reader.pullInt();
        }
   }

    private void shiftNextFeature(Context context) {
        // With an empty queue the current feature is left unchanged.
        if(!m_featuresToTest.isEmpty()) {
            m_currentFeature = m_featuresToTest.get(0);
            m_featuresToTest.remove(0);
        }

        //direct dispatching call feature
        if(m_currentFeature == IValviRoManager.FEATURE_DISPATCHNUMBER) {
            testDispatchNumber(context);
        }
    }

    private void testDispatchNumber(Context context) {
        // The setting is a comma-separated list, and only its first entry is compared.
        String numbers = Tools.Strings.emptyIfNull(Repository.getValviRoManager().getERCNumbers(context));

        String[] splits = numbers.split(",");
        String firstNumber = "";
        // split drops trailing empty strings, so a value of only commas gives no pieces and fails
        // below with code 2.
        if(splits.length > 0) {
            firstNumber = splits[0];
        }

        // Only digits are compared. A first entry "+12 34-5" and a dispatch number "12345" both
        // reduce to "12345" and match.
        String firstDigits = firstNumber.replaceAll("[^\\d]", "");
        String dispatchNumber = Tools.Strings.emptyIfNull(m_dispatchNumber).replaceAll("[^\\d]", "");
        if(Tools.Strings.isEmpty(firstNumber) || !firstDigits.equals(dispatchNumber)) {
            m_featureFailure = 2; //invalid number
            return;
        }

        // Checked only after the number matches, so a mismatch reports 2 even when permission is
        // also missing.
        if (!Tools.Android.Permission.check(context, Manifest.permission.CALL_PHONE)) {
            m_featureFailure = 1;
            return;
        }

        // Success is set with no alarm, so this feature passes as soon as it becomes current.
        m_acknowledgmentReceived = true;
    }
}
