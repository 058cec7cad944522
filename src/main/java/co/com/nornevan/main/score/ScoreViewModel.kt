/*
 * Waits for the user's score over a Pusher channel and publishes it as LiveData. Construction
 * connects the client, subscribes to the user's channel and starts a ten-second timer. Once the
 * socket reports CONNECTED, the view model requests the score from the profile provider. Channel
 * events are merged in two captured variables until a final state arrives. That state cancels the
 * timer, disconnects, logs a one-time analytics event and posts the score. A timeout or a bad
 * event posts an error score instead.
 */
package co.com.nornevan.main.score

import android.os.CountDownTimer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.com.nornevan.feature.EventTracker
import co.com.nornevan.model.profile.Score
import co.com.nornevan.network.BuildConfig
import co.com.nornevan.repository.exception.RepositoryException
import co.com.nornevan.repository.persistence.PersistenceDataProvider
import co.com.nornevan.repository.profile.ProfileDataProvider
import com.google.gson.Gson
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.channel.SubscriptionEventListener
import com.pusher.client.connection.ConnectionEventListener
import com.pusher.client.connection.ConnectionState
import com.pusher.client.connection.ConnectionStateChange
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class ScoreViewModel(private val profileDataProvider: ProfileDataProvider,
                     private val eventTracker: EventTracker,
                     private val persistenceDataProvider: PersistenceDataProvider) : ViewModel() {
    private val _scoreData = MutableLiveData<Score>()
    val scoreData: LiveData<Score> = _scoreData

    private lateinit var pusher: Pusher

    private var countDown: CountDownTimer? = null

    init {
        val options = PusherOptions()
        options.setCluster("mt1")
        options.setHost(BuildConfig.PUSHER_HOST)
        options.setWsPort(BuildConfig.PUSHER_PORT)
        options.setEncrypted(false)
        pusher = Pusher("PUSHER_APP_KEY", options)
        pusher.connect(object : ConnectionEventListener {
            override fun onConnectionStateChange(change: ConnectionStateChange?) {
                if (change?.currentState == ConnectionState.CONNECTED) {
                    getScore()
                }
            }

            override fun onError(message: String?, code: String?, e: Exception?) {
            }
        })
        // Reports an error score if no final pusher event arrives within the timeout
        countDown = object : CountDownTimer(TimeUnit.SECONDS.toMillis(10), 1000) {
            override fun onFinish() {
                pusher.disconnect()
                _scoreData.postValue(Score(ScorePusherState.STATE_ERROR))
            }

            override fun onTick(millisUntilFinished: Long) {
            }
        }
        // Runs after the timer is assigned, because connectPusher starts it. If countDown were
        // still null, no timeout would fire.
        connectPusher()
    }

    /**
     * The return value is discarded, so the score reaches the screen only through the channel
     * handler. A RepositoryException sets null, which the activity ignores, so only the timer or a
     * channel event ends the wait.
     */
    private fun getScore() {
        viewModelScope.launch {
            try {
                profileDataProvider.getScore()
            } catch (ex: RepositoryException) {
                _scoreData.setValue(null)
            }
        }
    }

    private fun connectPusher() {
        val channelName = "score__"+profileDataProvider.getCachedUser()?.nationalId
        pusher.unsubscribe(channelName)
        val channel = pusher.subscribe(channelName)
        // The listener captures these and keeps them across events. firstScore stays set once it
        // is true, and lastState keeps the latest state that is not pending or computing.
        var firstScore: Boolean? = null
        var lastState: Int? = null
        channel.bind(channelName, object : SubscriptionEventListener {
            override fun onEvent(eventChannel: String?, eventName: String?, data: String?) {
                try {
                    // An empty-object event is skipped and leaves the timer running.
                    if ("{}" != data) {
                        val pusherState: ScorePusherState = Gson().fromJson(data, ScorePusherState::class.java)
                        if (pusherState.firstApprovedScore != null && (firstScore != true)) {
                            firstScore = pusherState.firstApprovedScore
                        }
                        if (pusherState.state != null && !pusherState.isPendingOrComputing()) {
                            lastState = pusherState.state
                        }
                        // Posts once lastState is set and either a first_score flag has been seen
                        // or this event has none and is final. Example: {state:1} only waits. Then
                        // {state:0, first_score:true} sets firstScore to true and lastState to 0,
                        // and posts Score(0, true). The posted state comes from this event, not
                        // from lastState.
                        if ((firstScore != null || (pusherState.firstApprovedScore == null && !pusherState.isPendingOrComputing())) && lastState != null) {
                            countDown?.cancel()
                            val score = Score(state = pusherState.state, firstApprovedScore = firstScore)
                            pusher.disconnect()
                            logFirstScoreApproved(score.isApproved, score.firstApprovedScore == true)
                            _scoreData.postValue(score)
                        }
                    }
                } catch (e: Exception) {
                    // Any exception, malformed JSON included, ends the wait with the same error
                    // score as the timeout.
                    e.printStackTrace()
                    countDown?.cancel()
                    pusher.disconnect()
                    _scoreData.postValue(Score(ScorePusherState.STATE_ERROR))
                }
            }
        })
        countDown?.start()
    }

    /**
     * Logs at most once per stored flag. Only an approved first score with the persisted flag
     * unset sends the event, and the flag is then set so later scores skip it.
     */
    private fun logFirstScoreApproved(approved: Boolean, firstApprovedScore: Boolean) {
        if (approved && firstApprovedScore && !persistenceDataProvider.hasRegisteredFirstScoreEvent) {
            eventTracker.logFirstScoreApproved()
            persistenceDataProvider.hasRegisteredFirstScoreEvent = true
        }
    }

    override fun onCleared() {
        super.onCleared()
        pusher.disconnect()
    }
}
