package com.nortedor.valviro;

import android.app.NotificationChannel;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.nortedor.valviro.bs.LWPAlarmManager;
import com.nortedor.valviro.bs.LWPTask;
import com.nortedor.valviro.bs.SettingManager;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.IValviRoManager;
import com.nortedor.shared.NotificationManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;
import com.nortedor.shared.bluetooth.BluetoothAwareHelper;
import com.nortedor.shared.bluetooth.BluetoothAwareManager;
import com.nortedor.shared.object.ButtonIntentSettingSOE;
import com.nortedor.shared.usb.UsbAwareHelper;
import com.nortedor.shared.usb.UsbAwareManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Classe globale de gestion du lone worker.
 *
 * Elle permet de lancer les différentes activités lié à la protection de l'opérateur.
 * */
@SuppressWarnings("WeakerAccess")
public class ValviRoManager implements IValviRoManager {

    /** Intent legacy du bouton SOS. */
    private static final String BROADCAST_BUTTON_S15_SOS = "android.intent.action.SOS";

    public static final String PER_PENDING_LWP_ALARM = "PENDING_LWP_ALARM";
    public static final String PER_PENDING_LWP_TEST = "PENDING_LWP_TEST";
    public static final String PER_PENDING_LWP_TIMERS = "PENDING_LWP_TIMERS";

    private static final List<String> m_registeredBoolParams = new ArrayList<String>();
    private static final List<String> m_registeredIntParams = new ArrayList<String>();
    private static final List<String> m_registeredStringParams = new ArrayList<String>();

    private static ValviRoManager m_instance;
    private LWPTask m_lwpTask;
    private Context m_service;
    private BluetoothAwareHelper m_btAwareHelper;
    private UsbAwareHelper m_usbAwareHelper;
    private BroadcastReceiver m_transientStopReceiver;
    private BroadcastReceiver m_configChangeReceiver;
    private BroadcastReceiver m_legacyPanicButtonReceiver;
    private BroadcastReceiver m_panicActionReceiver;
    private BroadcastReceiver m_panicKeyDownReceiver;
    private BroadcastReceiver m_panicKeyUpReceiver;
    private volatile PanicButtonWaitThread m_panicButtonTimer;
    private final Set<String> m_keyDownIntents = new HashSet<>();
    private final Set<String> m_keyUpIntents = new HashSet<>();
    private final Set<String> m_sosActionIntents = new HashSet<>();

    private long m_currentPanicDoubleClickKeyDownNanos;
    private long m_previousPanicDoubleClickKeyDownNanos;

    private boolean m_foregroundService;

    /** Istruct la classe ValviRoManager. */
    private ValviRoManager() {}

    /** Prépare le composant pour l'utilisation et le lance si nécessaire. Pour stopper le composant,
     * il est nécessaire de faire appel à {@link #detach()}. Lier le composant sur un service/contexte
     * vivant. Il ne faut pas lier sur un contexte qui ne vivra pas assez long-temps (ex. Activity).
     * @param service Service/content auquel se lier.
     * @see #detach()
     * @see #start()
     * @see #stop()
     */
    @Override
    public void attach(Context service) {
        this.detach();
        if (service != null) {
            m_service = service;
            this.checkStartStatus(m_service, false);
        }
    }

    /** Détache du service/contexte. **/
    @Override
    public void detach() {
        this.stopAll();
        m_service = null;
    }

    /** Demande à démarrer les services et les fonctions du lone worker si elles sont paramétrées.
     * @see #attach(Context)
     * @see #detach()
     * @see #stop()
     */
    @Override
    public void start() {
        m_shouldStart = true;
        if (m_service != null) {
            this.checkStartStatus(m_service, false);
        }
    }

    /** Demande à stopper les services et les fonctions du lone worker si elles sont démarrées.
     * @see #attach(Context)
     * @see #detach()
     * @see #start()
     */
    @Override
    public void stop() {
        m_shouldStart = false;
        this.stopAll();
    }

    /**
     * Indique qu'il faut utiliser une notification foreground service au démarrage du composant.
     * @param forceForeground True pour utiliser un service en avant plan.
     */
    @Override
    public void setForceForeground(boolean forceForeground) {
        m_forceForeground = forceForeground;
    }

    /**
     * Indique qu'il faut émettre le son d'alarme quand un timer arrive à expiration.
     * @param shouldUseAudioTimerReminder True pour émettre le bon d'alarme.
     */
    @Override
    public void setShouldUseAudioTimerReminder(boolean shouldUseAudioTimerReminder) {
        m_shouldUseAudioTimerReminder = shouldUseAudioTimerReminder;
    }

    /** Interval de temps en seconde avant que le timer automatique ne soit redémarré. **/
    @Override
    public void setAutoTimerRenewDelaySeconds(int renewDelaySeconds) {
        m_autoTimerRenewDelayMillis = (Math.max(renewDelaySeconds, 15) * 1000L);
    }

    /** Configure les calibrations des données de l'accéléromètre.
     * @param accelerometerCalibration Le calibrator pour les données de l'accéléromètre.
     */
    @Override
    public void setAccelerometerCalibration(AccelerometerCalibration accelerometerCalibration) {
        m_accelerometerCalibration = accelerometerCalibration;
        if (m_lwpTask != null) {
            m_lwpTask.setAccelerometerCalibration(accelerometerCalibration);
        }
    }

    /** Indique qu'il est possible de bloquer/débloquer la possiblité pour l'écran de s'éteindre.
     * @param canKeepScreenOn True pour indiquer que l'écran peut rester éveillé.
     */
    @Override
    public void setCanKeepScreenOn(boolean canKeepScreenOn) {
        m_canKeepScreenOn = canKeepScreenOn;
        if (m_lwpTask != null) {
            m_lwpTask.setCanKeepScreenOn(canKeepScreenOn);
        }
    }

    /** Indique quelle est l'activité d'accusé de réception des alarmes du lone worker.
     * @param clazz Andoid classe de l'activité à lancer.
     */
    @Override
    public void setAlarmConfirmActivityClass(Class<?> clazz) {
        m_alarmConfirmActivityClass = clazz;
    }

    /** Défini les intents utilisés par les boutons matériels de la plateforme.
     * @param settings Liste des paramètres des intents des boutons.
     */
    @Override
    public void setHardwareButtonIntents(List<ButtonIntentSettingSOE> settings) {
        Set<String> newKeyDownIntents = new HashSet<>();
        Set<String> newKeyUpIntents = new HashSet<>();
        Set<String> newSosIntents = new HashSet<>();
        if (settings != null) {
            for (ButtonIntentSettingSOE setting : settings) {
                if (setting.isKeyPair()) {
                    // the button is declared as a pair.
                    newKeyDownIntents.add(setting.getKeyDown());
                    newKeyUpIntents.add(setting.getKeyUp());
                } else {
                    // the button is declared as a single sos or call.
                    String sosIntent = setting.getKeyDown();
                    if (!Tools.Strings.isEmpty(sosIntent)) {
                        newSosIntents.add(sosIntent);
                    }
                }
            }
        }
        if (!m_keyDownIntents.equals(newKeyDownIntents)) {
            m_keyDownIntents.clear();
            m_keyDownIntents.addAll(newKeyDownIntents);
            if (m_legacyPanicButtonReceiver != null) {
                this.unregisterPanicKeyDownReceiver();
                this.registerPanicKeyDownReceiver();
            }
        }
        if (!m_keyUpIntents.equals(newKeyUpIntents)) {
            m_keyUpIntents.clear();
            m_keyUpIntents.addAll(newKeyUpIntents);
            if (m_legacyPanicButtonReceiver != null) {
                this.unregisterPanicKeyUpReceiver();
                this.registerPanicKeyUpReceiver();
            }
        }
        if (!m_sosActionIntents.equals(newSosIntents)) {
            m_sosActionIntents.clear();
            m_sosActionIntents.addAll(newSosIntents);
            if (m_legacyPanicButtonReceiver != null) {
                this.unregisterPanicActionReceiver();
                this.registerPanicActionReceiver();
            }
        }
    }

    /** Commencement/Finish le processus de travailleur isolé.
     * La fonction va utiliser le paramètre status pour décider si elle commence ou s'arrête le processus.
     * @param context contexte actuel utilisé pour chercher le paramètre.
     * @param status status de travailleur isolé .
     * @param params Paramètres optionnel à mettre à jour sur la sortie.
     * @param timeout Délai d'expiration du test en secondes.
     * @return Un objet SetValviRoStatusResult.
     */
    @Override
    public SetValviRoStatusResult setStatus(Context context, boolean status,
        Map<String, String> params, int timeout) {

        SetValviRoStatusResult slsr = new SetValviRoStatusResult();
        int errorCode = 0;

        boolean started = false;

        // save value in the settings.
        SettingManager.setBoolean(context, "ValviRoProtection", status);

        // notify a change to the settings.
        BroadcastManager.send(context, "com.nortedor.shared.ConfigurationManager.CONFIG_CHANGED");

        if (status == true) {
            // save test parameters in the settings.
            SettingManager.setInt(context, "LWPTestTimeout", timeout);

            // process the other parameters
            if (params != null) {
                for (Map.Entry<String, String> parameterAndValue : params.entrySet()) {
                    String parameter = Tools.Strings.emptyIfNull(parameterAndValue.getKey());
                    if (!Tools.Strings.isEmpty(parameter)) {
                        String value = Tools.Strings.emptyIfNull(parameterAndValue.getValue());
                        if (m_registeredBoolParams.contains(parameter)) {
                            SettingManager.setBoolean(context, parameter,
                                Tools.Types.Convert.toBool(value, false));
                        } else if (m_registeredIntParams.contains(parameter)) {
                            SettingManager.setInt(context, parameter,
                                Tools.Types.Convert.toInt(value, 0));
                        } else if (m_registeredStringParams.contains(parameter)) {
                            SettingManager.setString(context, parameter, value);
                        }
                    }
                }
            }
        }

        started = this.checkStartStatus(context, false);

        // return an object that represents the results of the caller.
        slsr.Success = started;
        // return an error code if an error has occurred.
        slsr.ErrorCode = (slsr.Success == true) ? errorCode : 2;
        return slsr;
    }

    /** Envoie une trame de réception d'une alarme lone worker.
     * @param alarmId Identifiant de l'alarme reçue.
     */
    @Override
    public LWAcknowledgmentResult acknowledge(final int alarmId) {
        LWAcknowledgmentResult lwar = null;
        LWPTask lwpTask = m_lwpTask;
        if (lwpTask != null) {
            LWPAlarmManager alarmManager = lwpTask.getAlarmManager();
            if (alarmManager != null) {
                lwar = alarmManager.acknowledge(alarmId);
            }
        }
        if (lwar == null) {
            lwar = new LWAcknowledgmentResult();
            lwar.Success = false;
            lwar.ErrorCode = 2;
        }
        return lwar;
    }

    /**
     * Indique si le composant est démarré ou non.
     * @param context Contexte à utiliser.
     * @return True si le composant est actif.
     */
    @Override
    public boolean isEnabled(Context context) {
        return SettingManager.getBoolean(context, "ValviRoProtection");
    }

    /**
     * Indique si le composant est actuellement actif dans ce processus.
     * @return True si le composant est actif.
     */
    @Override
    public boolean isActive() {
        return m_lwpTask != null;
    }

    /**
     * Indique si une alerte est présentement en attente.
     * @return True si une alerte est en attente.
     */
    @Override
    public boolean isAlarmPending() {
        boolean alarmPending = false;
        LWPTask lwpTask = m_lwpTask;
        if (lwpTask != null) {
            LWPAlarmManager alarmManager = lwpTask.getAlarmManager();
            alarmPending = alarmManager != null && alarmManager.getAlarm() != null;
        }
        return alarmPending;
    }

    /**
     * Retourne l'alerte en attente si présente.
     * @return Alerte en attente ou null si aucune.
     */
    @Override
    public ILWPAlarm getPendingAlarm() {
        ILWPAlarm alarm = null;
        LWPTask lwpTask = m_lwpTask;
        if (lwpTask != null) {
            LWPAlarmManager alarmManager = lwpTask.getAlarmManager();
            if (alarmManager != null) {
                alarm = alarmManager.getAlarm();
            }
        }
        return alarm;
    }

    /**
     * Enlève une alarme lone worker qui n'a pas encore été envoyé au serveur.
     */
    @Override
    public void cancelLWPPendingAlarm() {
        LWPTask lwpTask = m_lwpTask;
        if (lwpTask != null) {
            LWPAlarmManager alarmManager = lwpTask.getAlarmManager();
            if (alarmManager != null) {
                alarmManager.cancelPendingAlarm();
            }
        }
    }

    @Override
    public ILWPTest getNewLWPTest(Context context, long userId, String message) {
        ILWPTest test = null;
        LWPTask lwpTask = m_lwpTask;
        if (lwpTask != null) {
            LWPAlarmManager alarmManager = lwpTask.getAlarmManager();
            if (alarmManager != null) {
                test = alarmManager.getNewLWPTest(context, userId, message);
            }
        }
        return test;
    }

    @Override
    public void stopLWPTest() {
        LWPTask lwpTask = m_lwpTask;
        if (lwpTask != null) {
            LWPAlarmManager alarmManager = lwpTask.getAlarmManager();
            if (alarmManager != null) {
                alarmManager.stopLWPTest();
            }
        }
    }

    @Override
    public boolean isTestPending() {
        LWPTask lwpTask = m_lwpTask;
        if (lwpTask != null) {
            LWPAlarmManager alarmManager = lwpTask.getAlarmManager();
            if (alarmManager != null) {
                return alarmManager.isTestPending();
            }
        }
        return false;
    }

    /**
     * Retourne une valeur indiquant si les timers de zone de danger sont disponnibles.
     * @param context Contexte à utiliser.
     * @return True si les timers de zone de danger sont disponnibles.
     */
    @Override
    public boolean isRiskZoneTimerFeatureEnabled(Context context) {
        return SettingManager.getBoolean(context, "MandownCheckTimer")
            && !SettingManager.getBoolean(context, "CustomTimer");
    }

    /**
     * Retourne une valeur indiquant si les timers de confort sont disponnibles.
     * @param context Contexte à utiliser.
     * @return True si les timers de confort sont disponnibles.
     */
    @Override
    public boolean isSafetyTimerFeatureEnabled(Context context) {
        return SettingManager.getBoolean(context, "SafetyTimer");
    }

    /**
     * Retourne une valeur indiquant si personnaliser les timers de zone de danger est disponnible.
     * @param context Contexte à utiliser.
     * @return True si personnaliser les timers de zone de danger est disponnible.
     */
    @Override
    public boolean isCustomTimerFeatureEnabled(Context context) {
        return SettingManager.getBoolean(context, "CustomTimer");
    }

    /**
     * Retourne la durée en seconde d'un timer de zone de danger.
     * @param context Contexte à utiliser
     * @return Durée par défaut d'un timer de zone de danger (sec).
     */
    @Override
    public int getRiskZoneTimerDurationSeconds(Context context) {
        return SettingManager.getInt(context, "MandownTimerTimeout");
    }

    /**
     * Retourne une nouvelle instance de timer de zone de danger.
     * @param context Contexte à utiliser.
     * @return L'instance du timer de zone de danger ou null s'il n'est pas disponnible.
     */
    @Override
    public ILWPTimer getNewRiskZoneTimer(Context context) {
        ILWPTimer timer = null;
        LWPTask lwpTask = m_lwpTask;
        if (lwpTask != null) {
            LWPAlarmManager alarmManager = lwpTask.getAlarmManager();
            if (alarmManager != null) {
                timer = alarmManager.getNewRiskZoneTimer(context);
            }
        }
        return timer;
    }

    /**
     * Retourne une nouvelle instance de timer perssonalisé.
     * @param context Contexte à utiliser.
     * @param durationSeconds Durée en seconde du timer.
     * @return L'instance du timer personalisé ou null s'il n'est pas disponnible.
     */
    @Override
    public ILWPTimer getNewCustomTimer(Context context, int durationSeconds) {
        ILWPTimer timer = null;
        LWPTask lwpTask = m_lwpTask;
        if (lwpTask != null) {
            LWPAlarmManager alarmManager = lwpTask.getAlarmManager();
            if (alarmManager != null) {
                timer = alarmManager.getNewCustomTimer(context, durationSeconds);
            }
        }
        return timer;
    }

    /**
     * Retourne une nouvelle instance de timer de sûreté.
     * @param context Contexte à utiliser.
     * @return L'instance du timer de sûreté ou null s'il n'est pas disponnible.
     */
    @Override
    public ILWPTimer getNewSafetyTimer(Context context) {
        ILWPTimer timer = null;
        LWPTask lwpTask = m_lwpTask;
        if (lwpTask != null) {
            LWPAlarmManager alarmManager = lwpTask.getAlarmManager();
            if (alarmManager != null) {
                timer = alarmManager.getNewSafetyTimer(context);
            }
        }
        return timer;
    }

    /**
     * Retourne l'instance du temporisateur de la risque zone en marche,
     * sinon retourne null si aucun temporisateur n'est en cours d'exécution.
     * @return Temporisateur de zone de danger, s'il y a un.
     */
    @Override
    public ILWPTimer getCurrentRiskZoneTimer() {
        ILWPTimer riskZoneTimer = null;
        LWPTask lwpTask = m_lwpTask;
        if (lwpTask != null) {
            LWPAlarmManager alarmManager = lwpTask.getAlarmManager();
            if (alarmManager != null) {
                riskZoneTimer = alarmManager.getCurrentRiskZoneTimer();
            }
        }
        return riskZoneTimer;
    }

    /**
     * Retourne l'instance du temporisateur de la sécurité en marche,
     * sinon retourne null si aucun temporisateur n'est en cours d'exécution.
     * @return Temporisateur de confort, s'il y a un.
     */
    @Override
    public ILWPTimer getCurrentSafetyTimer() {
        ILWPTimer safetyTimer = null;
        LWPTask lwpTask = m_lwpTask;
        if (lwpTask != null) {
            LWPAlarmManager alarmManager = lwpTask.getAlarmManager();
            if (alarmManager != null) {
                safetyTimer = alarmManager.getCurrentSafetyTimer();
            }
        }
        return safetyTimer;
    }

    /**
     * Retourne le minuteur urgent qui est en marche,
     * sinon renvoie null si aucun timer ne s'exécute.
     * @return Temporisateur urgent.
     */
    @Override
    public ILWPTimer getCurrentUrgentTimer() {
        ILWPTimer urgentTimer = null;
        LWPTask lwpTask = m_lwpTask;
        if (lwpTask != null) {
            LWPAlarmManager alarmManager = lwpTask.getAlarmManager();
            if (alarmManager != null) {
                urgentTimer = alarmManager.getCurrentUrgentTimer();
            }
        }
        return urgentTimer;
    }

    /**
     * Retourne le timer en marche qui expirera le plus tôt.
     * Si aucun timer n'est démarré, la fonction renvoie null.
     * @return Temporisateur expirant le premier.
     */
    @Override
    public ILWPTimer getEarliestTimer() {
        ILWPTimer earliestTimer = null;
        LWPTask lwpTask = m_lwpTask;
        if (lwpTask != null) {
            LWPAlarmManager alarmManager = lwpTask.getAlarmManager();
            if (alarmManager != null) {
                earliestTimer = alarmManager.getEarliestTimer();
            }
        }
        return earliestTimer;
    }

    /** Envoie la statut d'un timer au serveur.
     * @param timerId Identifiant du timer.
     * @param timerTime Temps en seconde du télécommande du timer.
     */
    @Override
    public void notifyTimerProtectionStateSent(String timerId, int status, int timerTime) {
        LWPTask lwpTask = m_lwpTask;
        if (lwpTask != null) {
            LWPAlarmManager alarmManager = lwpTask.getAlarmManager();
            if (alarmManager != null) {
                alarmManager.notifyTimerProtectionStateSent(timerId, status, timerTime);
            }
        }
    }

    /** Arrête le timer de zone de danger demandé. */
    @Override
    public void stopRiskZoneTimer() {
        LWPTask lwpTask = m_lwpTask;
        if (lwpTask != null) {
            LWPAlarmManager alarmManager = lwpTask.getAlarmManager();
            if (alarmManager != null) {
                alarmManager.stopRiskZoneTimer();
            }
        }
    }

    /** Arrête le timer de confort spécifié.
     */
    @Override
    public void stopSafetyTimer() {
        LWPTask lwpTask = m_lwpTask;
        if (lwpTask != null) {
            LWPAlarmManager alarmManager = lwpTask.getAlarmManager();
            if (alarmManager != null) {
                alarmManager.stopSafetyTimer();
            }
        }
    }

    /** Arrête le timer urgent. */
    @Override
    public void stopUrgentTimer() {
        LWPTask lwpTask = m_lwpTask;
        if (lwpTask != null) {
            LWPAlarmManager alarmManager = lwpTask.getAlarmManager();
            if (alarmManager != null) {
                alarmManager.stopUrgentTimer();
            }
        }
    }

    /** Renouvelles le timer zone de danger.
     * @param durationSeconds Temps de la timer en seconde.
     */
    @Override
    public void renewRiskZoneTimer(int durationSeconds) {
        LWPTask lwpTask = m_lwpTask;
        if (lwpTask != null) {
            LWPAlarmManager alarmManager = lwpTask.getAlarmManager();
            if (alarmManager != null) {
                alarmManager.renewRiskZoneTimer(durationSeconds);
            }
        }
    }

    /** Renouvelles le timer confort.
     * @param durationSeconds Temps de la timer en seconde.
     */
    @Override
    public void renewSafetyTimer(int durationSeconds) {
        LWPTask lwpTask = m_lwpTask;
        if (lwpTask != null) {
            LWPAlarmManager alarmManager = lwpTask.getAlarmManager();
            if (alarmManager != null) {
                alarmManager.renewSafetyTimer(durationSeconds);
            }
        }
    }

    /** Redémarre un timer zone de danger.
     * @param timerTime Temps du timer en seconde
     * @param context   Contexte à utiliser
     * @return Un ILWPTimer
     */
    @Override
    public ILWPTimer restoreRiskZoneTimer(Context context, int timerTime) {
        LWPTask lwpTask = m_lwpTask;
        if (lwpTask != null) {
            LWPAlarmManager alarmManager = lwpTask.getAlarmManager();
            if (alarmManager != null) {
                return alarmManager.restoreRiskZoneTimer(context, timerTime);
            }
        }
        return null;
    }

    /** Commence un timer urgent pour la gestion des états de Vivant (Preuves de Vivant).
     * @param context Contexte à utiliser.
     * @param alarmDate Date d'expiration du timer. C'est en fait une date d'alarme.
     * @param gpsWaitSeconds Temps d'attente requis de GPS avant une alarme.
     * @param intervalPollingTime Intervalle au cours duquel le serveur attend un signal de vie.
     * @return Une instance du timer urgent.
     */
    @Override
    public ILWPTimer setUrgentProofOfLifeTimer(Context context, Date alarmDate,
        int gpsWaitSeconds, Date intervalPollingTime) {
        // If LWP is disable but there is a proof of life set (urgent timer), we start LWP.
        if (m_lwpTask == null && !this.isEnabled(context)) {
            // Don't permanently enable LWP, only force the start for the proof of life.
            this.checkStartStatus(m_service, true);
            // Clean any pending alarm left while LWP wasn't enabled.
            this.cancelLWPPendingAlarm();
        }

        ILWPTimer urgentTimer = null;
        LWPTask lwpTask = m_lwpTask;
        if (lwpTask != null) {
            LWPAlarmManager alarmManager = lwpTask.getAlarmManager();
            if (alarmManager != null) {
                urgentTimer = alarmManager.setUrgentProofOfLifeTimer(context, alarmDate,
                    gpsWaitSeconds, intervalPollingTime);
            }
        }
        return urgentTimer;
    }

    @Override
    public boolean isPanicFeatureEnabled(Context context) {
        return SettingManager.getBoolean(context, "ManualAlarm");
    }

    @Override
    public void raisePanic() {
        this.raisePanic(false);
    }

    @Override
    public void onPanicKeyDown() {
        if (m_legacyPanicButtonReceiver != null) {
            if (SettingManager.getBoolean(m_service, "ManualAlarmDoubleClick")) {
                this.onPanicDoubleClickKeyDown();
            } else {
                // delay the panic raise so if a key up is detected, we know its meant to be a
                // normal click and not long pressed toward the panic.
                this.startPanicButtonTimer();
            }
        }
    }

    @Override
    public void onPanicKeyUp() {
        this.stopPanicButtonTimer();
        if (m_service != null) {
            if (SettingManager.getBoolean(m_service, "ManualAlarmDoubleClick")) {
                this.onPanicDoubleClickKeyUp();
            }
        }
    }

    @Override
    public boolean isVirtualCloseProtectionEnabled(Context context) {
        return SettingManager.getBoolean(context, "IsVirtualCloseProtectionEnabled");
    }

    @Override
    public String getDispatchPhoneNumber(Context context) {
        return SettingManager.getString(context, "DirectDispatchingPhoneNumber");
    }

    @Override
    public String getERCNumbers(Context context) {
        return SettingManager.getString(context, "ERCNumbers");
    }

    @Override
    public String getSmsHost(Context context) {
        return SettingManager.getString(context, "SmsHost");
    }

    @Override
    public boolean isAccelerometerFeatureEnabled(Context context) {
        return SettingManager.getBoolean(context, "MandownCheckFall")
            || SettingManager.getBoolean(context, "MandownCheckIdle")
            || SettingManager.getBoolean(context, "MandownCheckTilt")
            || SettingManager.getBoolean(context, "MandownCheckImpact");
    }

    /** Vérifie si on doit démarrer ou non les services lone worker.
     * Si une transition est détecté, les services sont configurées, puis démarré ou arrêtées. De plus,
     * une diffusion STATUS_CHANGE est activée.
     * @param context Context used to do the checks.
     */
    private boolean checkStartStatus(Context context, boolean forceStart) {
        boolean enabled = SettingManager.getBoolean(context, "ValviRoProtection");
        boolean started = false;
        if (enabled || forceStart) {
            started = m_service != null && m_shouldStart && startAll(enabled);
        } else {
            this.stopAll();
            started = true;
        }
        BroadcastManager.send(context, "IValviRoManager.STATUS_CHANGE");
        return started;
    }

    /** Lance les services et autres composants qui permettront de détecter les états du
     * travailleur isolé et autres.
     */
    private boolean startAll(boolean firstActivation) {
        boolean started = false;
        if (m_lwpTask == null) {
            m_lwpTask = new LWPTask(m_service, this, m_alarmConfirmActivityClass);
            m_lwpTask.setAccelerometerCalibration(m_accelerometerCalibration);
            m_lwpTask.setCanKeepScreenOn(m_canKeepScreenOn);
        } else {
            m_lwpTask.stop();
        }
        if (m_lwpTask.start(firstActivation)) {
            this.startForegroundService();
            this.startPanicButtonReceiver();
            this.registerConfigChangeReceiver();
            this.registerTransientStopReceiver();
            this.acquireBtAwareHelper();
            this.acquireUsbAwareHelper();
            started = true;
        }
        return started;
    }

    /** Arrête les services et autres composants qui permettent de détecter les états
     * travailleur isolé et autres.
     */
    private void stopAll() {
        if (m_service != null) {
            BroadcastManager.send(m_service, "IValviRoManager.STATUS_CHANGE");
        }
        this.stopPanicButtonTimer();
        this.releaseUsbAwareHelper();
        this.releaseBtAwareHelper();
        this.unregisterTransientStopReceiver();
        this.unregisterConfigChangeReceiver();
        this.stopPanicButtonReceiver();
        if (m_lwpTask != null) {
            m_lwpTask.stop();
            m_lwpTask = null;
        }
        this.stopForegroundService();
    }

    private void startPanicButtonTimer() {
        if (m_panicButtonTimer == null) {
            m_panicButtonTimer = new PanicButtonWaitThread();
        }
    }

    private void stopPanicButtonTimer() {
        if (m_panicButtonTimer != null) {
            m_panicButtonTimer.cancel();
            m_panicButtonTimer = null;
        }
    }

    private void onPanicDoubleClickKeyDown() {
        m_currentPanicDoubleClickKeyDownNanos = System.nanoTime();
    }

    private void onPanicDoubleClickKeyUp() {
        if (m_service != null) {
            if (m_previousPanicDoubleClickKeyDownNanos != 0L) {
                // we have a previous key down to compare with.
                long doubleClickTimeNanos = (System.nanoTime() - m_previousPanicDoubleClickKeyDownNanos);
                long maxDoubleClickTimeNanos = (SettingManager.getInt(m_service,
                    "ManualAlarmTimeout") * 1000000L);
                if (doubleClickTimeNanos > 0L && doubleClickTimeNanos <= maxDoubleClickTimeNanos) {
                    // this is a click within the allowed delay, panic.
                    m_currentPanicDoubleClickKeyDownNanos = 0L;
                    m_previousPanicDoubleClickKeyDownNanos = 0L;
                    this.raisePanic();
                } else {
                    // the click is outside the allowed delay, set the key down as if it was the
                    // first "click".
                    m_previousPanicDoubleClickKeyDownNanos = m_currentPanicDoubleClickKeyDownNanos;
                    m_currentPanicDoubleClickKeyDownNanos = 0L;
                }
            } else {
                // we don't have a previous key down to compare with, set the key down as if it
                // was the first "click".
                m_previousPanicDoubleClickKeyDownNanos = m_currentPanicDoubleClickKeyDownNanos;
                m_currentPanicDoubleClickKeyDownNanos = 0L;
            }
        }
    }

    private void acquireBtAwareHelper() {
        if (m_btAwareHelper == null) {
            m_btAwareHelper = BluetoothAwareManager.acquireBluetoothAwareHelper(m_service);
            m_btAwareHelper.registerRsmCallback(m_btRsmCallback);
        }
    }

    private void releaseBtAwareHelper() {
        if (m_btAwareHelper != null) {
            m_btAwareHelper.unregisterRsmCallback(m_btRsmCallback);
            BluetoothAwareManager.releaseBluetoothAwareHelper(m_btAwareHelper);
            m_btAwareHelper = null;
        }
    }

    private void acquireUsbAwareHelper() {
        if (m_usbAwareHelper == null) {
            m_usbAwareHelper = UsbAwareManager.acquireUsbAwareHelper(m_service);
            m_usbAwareHelper.registerRsmCallback(m_usbRsmCallback);
        }
    }

    private void releaseUsbAwareHelper() {
        if (m_usbAwareHelper != null) {
            m_usbAwareHelper.unregisterRsmCallback(m_usbRsmCallback);
            UsbAwareManager.releaseUsbAwareHelper(m_usbAwareHelper);
            m_usbAwareHelper = null;
        }
    }

    private void registerTransientStopReceiver() {
        if (m_transientStopReceiver == null && m_service != null) {
            m_transientStopReceiver = new TransientStopReceiver();
            BroadcastManager.registerReceiver(m_service, "LWPAlarmManager.TRANSIENT_STOP",
                m_transientStopReceiver);
        }
    }

    private void unregisterTransientStopReceiver() {
        if (m_transientStopReceiver != null) {
            if (m_service != null) {
                BroadcastManager.unregisterReceiver(m_service, m_transientStopReceiver);
            }
            m_transientStopReceiver = null;
        }
    }

    private void registerConfigChangeReceiver() {
        if (m_configChangeReceiver == null && m_service != null) {
            m_configChangeReceiver = new ConfigChangeReceiver();
            BroadcastManager.registerReceiver(m_service, "com.nortedor.shared.ConfigurationManager.CONFIG_CHANGED",
                m_configChangeReceiver);
        }
    }

    private void unregisterConfigChangeReceiver() {
        if (m_configChangeReceiver != null) {
            if (m_service != null) {
                BroadcastManager.unregisterReceiver(m_service, m_configChangeReceiver);
            }
            m_configChangeReceiver = null;
        }
    }

    private void startPanicButtonReceiver() {
        if (m_service != null) {
            if (m_legacyPanicButtonReceiver == null) {
                m_legacyPanicButtonReceiver = new LegacyPanicButtonReceiver();
                m_service.registerReceiver(m_legacyPanicButtonReceiver,
                    new IntentFilter(BROADCAST_BUTTON_S15_SOS));
            }
            this.registerPanicActionReceiver();
            this.registerPanicKeyDownReceiver();
            this.registerPanicKeyUpReceiver();
        }
    }

    private void registerPanicActionReceiver() {
        if (m_service != null && m_panicActionReceiver == null && !m_sosActionIntents.isEmpty()) {
            m_panicActionReceiver = new PanicActionReceiver();
            for (String keyIntent : m_sosActionIntents) {
                m_service.registerReceiver(m_panicActionReceiver, new IntentFilter(keyIntent));
            }
        }
    }

    private void unregisterPanicActionReceiver() {
        if (m_panicActionReceiver != null) {
            if (m_service != null) {
                m_service.unregisterReceiver(m_panicActionReceiver);
            }
            m_panicActionReceiver = null;
        }
    }

    private void registerPanicKeyDownReceiver() {
        if (m_service != null && m_panicKeyDownReceiver == null && !m_keyDownIntents.isEmpty()) {
            m_panicKeyDownReceiver = new PanicKeyDownReceiver();
            for (String keyIntent : m_keyDownIntents) {
                m_service.registerReceiver(m_panicKeyDownReceiver, new IntentFilter(keyIntent));
            }
        }
    }

    private void unregisterPanicKeyDownReceiver() {
        if (m_panicKeyDownReceiver != null) {
            if (m_service != null) {
                m_service.unregisterReceiver(m_panicKeyDownReceiver);
            }
            m_panicKeyDownReceiver = null;
        }
    }

    private void registerPanicKeyUpReceiver() {
        if (m_service != null && m_panicKeyUpReceiver == null && !m_keyUpIntents.isEmpty()) {
            m_panicKeyUpReceiver = new PanicKeyUpReceiver();
            for (String keyIntent : m_keyUpIntents) {
                m_service.registerReceiver(m_panicKeyUpReceiver, new IntentFilter(keyIntent));
            }
        }
    }

    private void unregisterPanicKeyUpReceiver() {
        if (m_panicKeyUpReceiver != null) {
            if (m_service != null) {
                m_service.unregisterReceiver(m_panicKeyUpReceiver);
            }
            m_panicKeyUpReceiver = null;
        }
    }

    private void stopPanicButtonReceiver() {
        if (m_legacyPanicButtonReceiver != null) {
            if (m_service != null) {
                m_service.unregisterReceiver(m_legacyPanicButtonReceiver);
            }
            m_legacyPanicButtonReceiver = null;
        }
        this.unregisterPanicActionReceiver();
        this.unregisterPanicKeyDownReceiver();
        this.unregisterPanicKeyUpReceiver();
    }

    private boolean m_forceForeground;
    private boolean m_canKeepScreenOn;
    private boolean m_shouldStart;
    private boolean m_shouldUseAudioTimerReminder;

    private long m_autoTimerRenewDelayMillis = 60000L; // the delay between the timer close (zero) and the restart of the same timer that happens automatically unless its renewed before.
    private AccelerometerCalibration m_accelerometerCalibration;
    private Class<?> m_alarmConfirmActivityClass;

    private static final String CHANNEL_LWP_FOREGROUND_SERVICE = "LWP_FOREGROUND_SERVICE";
    private static final String NOTIFICATION_VALVIRO = "com.nortedor.valviro.ValviRoManager.VALVIRO";



    /** Lance une commande de commencement de service en avant-plan si nécessaire. **/
    private void startForegroundService() {
        if (m_forceForeground && !m_foregroundService && m_service != null && m_service instanceof Service) {
            m_foregroundService = true;
            this.createlwpForegroundServiceChannel(m_service);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(m_service, CHANNEL_LWP_FOREGROUND_SERVICE);
            builder.setSmallIcon(R.drawable.lwc_on);
            String basicText = Repository.getTranslationManager().getString(m_service, R.string.lwp_feature_name);
            builder.setContentTitle(basicText);
            builder.setContentText(basicText);
            ((Service)m_service).startForeground(NotificationManager.getId(NOTIFICATION_VALVIRO), builder.build());
        }
    }

    /** Crée un canal de notification pour l'utilisation des services Lone Worker en avant-plan.
     * Rien n'est crée si l'api n'a pas besoin d'un canal de notification.
     **/
    private void createlwpForegroundServiceChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context != null) {
            android.app.NotificationManager notificationManager = (android.app.NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_LWP_FOREGROUND_SERVICE,
                    context.getString(R.string.lwp_feature_name), android.app.NotificationManager.IMPORTANCE_LOW));
            }
        }
    }

    /** Lance une commande d'arrêt de service en avant-plan si nécessaire. **/
    private void stopForegroundService() {
        if (m_service != null && m_service instanceof Service && m_foregroundService) {
            ((Service)m_service).stopForeground(true);
        }
        m_foregroundService = false;
    }

    private void raisePanic(boolean doublePress) {
        LWPTask lwpTask = m_lwpTask;
        if (lwpTask != null) {
            LWPAlarmManager alarmManager = lwpTask.getAlarmManager();
            if (alarmManager != null) {
                alarmManager.raisePanic(doublePress);
            }
        }
    }

    public boolean shouldUseAudioTimerReminder() {
        return m_shouldUseAudioTimerReminder;
    }

    public long getAutoTimerRenewDelayMillis() {
        return m_autoTimerRenewDelayMillis;
    }

    private class LegacyPanicButtonReceiver extends BroadcastReceiver {
        @Override
        @SuppressWarnings("deprecation")
        public void onReceive(final Context context, final Intent intent) {
            String intentAction;
            if (intent != null) {
                intentAction = Tools.Strings.emptyIfNull(intent.getAction());
            } else {
                intentAction = "";
            }
            switch(intentAction) {
                case BROADCAST_BUTTON_S15_SOS:
                    String keyEvent = "";
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        keyEvent = Tools.Strings.emptyIfNull(extras.getString("SOSKey"));
                    }
                    if (keyEvent.equals("down")) {
                        ValviRoManager.this.raisePanic();
                    }
                    break;
            }
        }
    }

    private class PanicActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            ValviRoManager.this.raisePanic(false);
        }
    }

    private class PanicKeyDownReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            ValviRoManager.this.onPanicKeyDown();
        }
    }

    private class PanicKeyUpReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            ValviRoManager.this.onPanicKeyUp();
        }
    }

    private class ConfigChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (BroadcastManager.isIntentAction(intent, "com.nortedor.shared.ConfigurationManager.CONFIG_CHANGED")) {
                LWPTask lwpTask = m_lwpTask;
                if (lwpTask != null) {
                    lwpTask.onConfigChange();
                }
            }
        }
    }

    private class TransientStopReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            ValviRoManager.this.checkStartStatus(m_service, false);
        }
    }

    private class PanicButtonWaitThread implements Runnable {

        private Thread m_thread;
        private boolean m_canceled;

        @Override
        public void run() {
            long waitTime = Tools.Integers.inBoundaries(SettingManager.getInt(m_service,
                "ManualAlarmTimeout"), 250, 10000);
            synchronized (m_thread) {
                try {
                    m_thread.wait(waitTime);
                } catch (InterruptedException ex) {/*nothing to do*/ }
            }
            if (!m_canceled) {
                // wait time expired, raise panic.
                action();
            }
            m_thread = null;
        }

        private void action() {
            ValviRoManager.this.raisePanic();
            if (ValviRoManager.this.m_panicButtonTimer == this) {
                ValviRoManager.this.m_panicButtonTimer = null;
            }
        }

        void cancel() {
            Thread thread = m_thread;
            if (thread != null) {
                synchronized (thread) {
                    m_canceled = true;
                    thread.notify();
                }
            }
        }

        PanicButtonWaitThread() {
            m_thread = new Thread(this);
            m_thread.start();
        }
    }

    private final BluetoothAwareHelper.BtRsmCallback m_btRsmCallback = new BluetoothAwareHelper.BtRsmCallback() {
        @Override
        public void onKeyChange(BluetoothAwareHelper.BtRsmKey key, boolean down) {
            if (key == BluetoothAwareHelper.BtRsmKey.SOS) {
                if (down) {
                    ValviRoManager.this.onPanicKeyDown();
                } else {
                    ValviRoManager.this.onPanicKeyUp();
                }
            }
        }

        @Override
        public void onRaisePanic() {
            ValviRoManager.this.raisePanic();
        }
    };

    private final UsbAwareHelper.UsbRsmCallback m_usbRsmCallback = new UsbAwareHelper.UsbRsmCallback() {
        @Override
        public void onKeyChange(UsbAwareHelper.UsbRsmKey key, boolean down) {
            if (key == UsbAwareHelper.UsbRsmKey.SOS) {
                if (down) {
                    ValviRoManager.this.onPanicKeyDown();
                } else {
                    ValviRoManager.this.onPanicKeyUp();
                }
            }
        }

        @Override
        public void onRaisePanic() {
            ValviRoManager.this.raisePanic();
        }
    };

    /** Récupère l'instance du travailleur isolé manager.
     * @return ValviRoManager, le travailleur isolé manager.
     */
    public static ValviRoManager getInstance() {
        if (m_instance == null) {
            m_instance = new ValviRoManager();
        }
        ValviRoManager.registerSharedPreferences();
        return m_instance;
    }

    private static void registerBoolParameter(String param) {
        if (!m_registeredBoolParams.contains(param)) {
            m_registeredBoolParams.add(param);
        }
    }

    private static void registerIntParameter(String param) {
        if (!m_registeredIntParams.contains(param)) {
            m_registeredIntParams.add(param);
        }
    }

    private static void registerStringParameter(String param) {
        if (!m_registeredStringParams.contains(param)) {
            m_registeredStringParams.add(param);
        }
    }

    private static void registerSharedPreferences() {
        // register all settings.
        ValviRoManager.registerBoolParameter("MandownCheckFall");
        ValviRoManager.registerBoolParameter("MandownCheckIdle");
        ValviRoManager.registerBoolParameter("MandownCheckTilt");
        ValviRoManager.registerBoolParameter("MandownCheckImpact");
        ValviRoManager.registerBoolParameter("ManualAlarm");
        ValviRoManager.registerBoolParameter("MandownCheckTimer");
        ValviRoManager.registerBoolParameter("SafetyTimer");
        ValviRoManager.registerBoolParameter("CustomTimer");
        ValviRoManager.registerIntParameter("MandownFallTimeout");
        ValviRoManager.registerIntParameter("MandownIdleTimeout");
        ValviRoManager.registerIntParameter("MandownTiltThreshold");
        ValviRoManager.registerIntParameter("MandownTiltTimeout");
        ValviRoManager.registerIntParameter("ManualAlarmTimeout");
        ValviRoManager.registerIntParameter("MandownTimerTimeout");
        ValviRoManager.registerIntParameter("SafetyTimerTimeout");
        ValviRoManager.registerStringParameter("ERCNumbers");
        ValviRoManager.registerBoolParameter("ManualAlarmDoubleClick");
        ValviRoManager.registerBoolParameter("DisableMandownWhenCharging");
        ValviRoManager.registerBoolParameter("DisableMandownAfterAlarm");
        ValviRoManager.registerBoolParameter("IsVirtualCloseProtectionEnabled");
        ValviRoManager.registerStringParameter("DirectDispatchingPhoneNumber");
        ValviRoManager.registerStringParameter("SmsHost");
        ValviRoManager.registerStringParameter("UserId");
        Repository.getConfigurationManager().registerBoolParameter("FORCE_LWP_DEVICE_AWAKE");

        // set default keys for static configurations
        SettingManager.registerParameterDefault("ValviRoProtection", "false");
        SettingManager.registerParameterDefault("LWPTestTimeout", "300");
        SettingManager.registerParameterDefault("MandownCheckFall", "false");
        SettingManager.registerParameterDefault("MandownCheckIdle", "false");
        SettingManager.registerParameterDefault("MandownCheckTilt", "false");
        SettingManager.registerParameterDefault("MandownCheckImpact", "false");
        SettingManager.registerParameterDefault("ManualAlarm", "false");
        SettingManager.registerParameterDefault("MandownCheckTimer", "false");
        SettingManager.registerParameterDefault("SafetyTimer", "false");
        SettingManager.registerParameterDefault("CustomTimer", "false");
        SettingManager.registerParameterDefault("MandownFallTimeout", "125");
        SettingManager.registerParameterDefault("MandownIdleTimeout", "10");
        SettingManager.registerParameterDefault("MandownTiltThreshold", "20");
        SettingManager.registerParameterDefault("MandownTiltTimeout", "10");
        SettingManager.registerParameterDefault("ManualAlarmTimeout", "2000");
        SettingManager.registerParameterDefault("MandownTimerTimeout", "600");
        SettingManager.registerParameterDefault("SafetyTimerTimeout", "300");
        SettingManager.registerParameterDefault("ERCNumbers", "");
        SettingManager.registerParameterDefault("ManualAlarmDoubleClick", "false");
        SettingManager.registerParameterDefault("DisableMandownWhenCharging", "true");
        SettingManager.registerParameterDefault("DisableMandownAfterAlarm", "true");
        SettingManager.registerParameterDefault("IsVirtualCloseProtectionEnabled", "false");
        SettingManager.registerParameterDefault("DirectDispatchingPhoneNumber", "");
        SettingManager.registerParameterDefault("SmsHost", "");

        // register persistent objects.
        Repository.getPersistentManager().registerStringParameter(PER_PENDING_LWP_ALARM);
        Repository.getPersistentManager().registerStringParameter(PER_PENDING_LWP_TEST);
        Repository.getPersistentManager().registerStringParameter(PER_PENDING_LWP_TIMERS);
    }
}
