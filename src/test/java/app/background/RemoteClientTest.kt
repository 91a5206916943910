/*
 * Tests RemoteClient against the test cloud. Each test enqueues requests, waits with settle until
 * the pending queue drains, then checks the cloud's request log, stored device statuses, error
 * codes or preferences. send is the common step: it enqueues one request, keeps the PendingRequest
 * created, and waits for an empty queue, so requests started by the answer are also finished
 * before asserting.
 */
package app.background

import android.view.View
import android.content.Intent
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import ralvarel.webasto.CloudAppTest
import ralvarel.webasto.R
import ralvarel.webasto.WebastoApplication
import ralvarel.webasto.WebclientLogin
import java.net.ServerSocket
import kotlin.concurrent.thread

/** The rules of RemoteClient: how each request is built, when one is not sent, how answers are taken. */
class RemoteClientTest : CloudAppTest() {
    /**
     * Read through the application on every access rather than cached in the test.
     */
    val api: RemoteClient get() = WebastoApplication.instance.apiClient

    /** Sends a request and waits until it and what its answer started are answered. */
    fun send(id: Int, device: String?, msg: String): PendingRequest {
        api.enqueue(id, device, msg)
        // Taken right after enqueue, because once the queue drains the request is no longer in
        // pending.
        val request = api.pending.last() as PendingRequest
        settle { api.pending.isEmpty() }
        return request
    }

    @Test
    fun eachRequestGoesToItsPathWithItsMethodBodyAndTheClientSecret() {
        val client = registeredClient()
        storedHeater()
        val c = "/remote/client/$clientId"
        val m = "/mobile/client/$clientId"
        val d = "$c/device/$heaterId"
        // Each pair holds a request id, a device and a message, with the method and path the cloud
        // must log. The expected log line is that text, a space, then the message unchanged.
        val sent = listOf(
            Triple(9, heaterId, """{"output":"H","timers":[]}""") to "POST $d/timers2",
            Triple(31, null, "PRIVACY_POLICY") to "POST $c/approveterms",
            Triple(33, null, """{"dev_id":"$heaterId","cmd":"ON"}""") to "POST $m/journal",
            Triple(34, null, """{"dev_id":"$heaterId","mode":1}""") to "POST $m/heatermode",
            Triple(36, null, """{"dev_id":"$heaterId","state":"ON"}""") to "POST $m/location-services",
            Triple(38, null, """{"device-id":"$heaterId","terms":[]}""") to "POST $m/term-approval",
            Triple(39, null, """{"fenrero-id":"F1","terms":[]}""") to "POST $m/term-approval-fenrero",
            Triple(40, heaterId, """{"checkId":"1234","msg":""}""") to "POST $d/assoc3")
        for ((request, line) in sent) {
            cloud.log.clear()
            val answered = send(request.first, request.second, request.third)
            assertEquals("${line} ${request.third}", cloud.log.first())
            // Every one of these requests carries the client secret unchanged as Authorization.
            assertEquals(client.secret, answered.session.getBody().authorization)
        }
        // the client's own set-up goes without it
        for (id in listOf(0, 1)) {
            // Ids 0 and 1 go straight through performRequest, must report success, and must carry
            // no Authorization.
            val request = PendingRequest(null, id).apply { message = "{}" }
            assertTrue(api.performRequest(request))
            assertNull(request.session.getBody().authorization)
        }
    }

    @Test
    fun requestsLackingTheirClientDeviceOrNetworkAreNotSentAndUnansweredOnesAreRetriedThenDropped() {
        // With no registered client, these ids are refused at enqueue and nothing is queued.
        for (id in listOf(2, 7, 32, 35)) api.enqueue(id, heaterId, "x")
        assertTrue(api.pending.isEmpty())
        registeredClient()
        // Even with a client, id 5 without a device and id 12 with an empty message are not
        // queued.
        api.enqueue(5, null, "OUT H OFF")
        api.enqueue(12, heaterId, "")
        assertTrue(api.pending.isEmpty())
        // a second full fetch while one is pending is dropped
        api.fetchAll()
        // The second call is dropped while the first fetch is pending, so exactly one request is
        // queued.
        api.fetchAll()
        assertEquals(1, api.pending.size)
        settle { api.pending.isEmpty() }
        // With an empty secret the fetch sends nothing, and offline the enqueue is refused, so the
        // log still holds a single entry.
        prefs.edit().putString("clientSecret", "").commit()
        api.fetchAll()
        setOnline(false)
        api.enqueue(31, null, "PRIVACY_POLICY")
        assertTrue(api.pending.isEmpty())
        assertEquals(1, cloud.log.size)

        setOnline(true)
        // Nothing is expected to answer on port 1. settle allows ten seconds for the retries, and
        // the dropped request must end with maxRetries at 0.
        api.serverUrl = "http://127.0.0.1:1/"
        api.enqueue(31, null, "PRIVACY_POLICY")
        val request = api.pending.single() as PendingRequest
        settle(10000) { api.pending.isEmpty() }
        assertEquals(0, request.maxRetries)

        // an answer whose body is cut short is no answer either
        val cut = ServerSocket(0)
        // Each connection announces a 64-byte chunk, sends only five bytes and closes, so the body
        // ends early. Such an answer must be retried and dropped the same way.
        thread(isDaemon = true) { while (true) cut.accept().use { it.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n40\r\n{\"par".toByteArray()) } }
        api.serverUrl = "http://127.0.0.1:${cut.localPort}/"
        api.enqueue(31, null, "PRIVACY_POLICY")
        val cutShort = api.pending.single() as PendingRequest
        settle(10000) { api.pending.isEmpty() }
        assertEquals(0, cutShort.maxRetries)
    }

    @Test
    fun associationAndErrorAnswersSetTheDevicesStatusAndTheErrorCodes() {
        registeredClient()
        storedHeater()
        val owned = "0000000000000001"
        // The owned heater lists another client as ok. Associating with an empty message gives
        // msg_required, and with a message gives pending.
        cloud.addHeater(owned, "1111", heaterState()).clients["b0b0b0b0b0b0b0b0"] = "ok"
        storedDevice(owned, "new", checkId = "1111")
        storedDevice("0000000000000002", "new")
        storedDevice("ffff000000000003", "new")
        val status = { id: String -> repo.findDevice(id)!!.localStatus }

        send(40, owned, """{"checkId":"1111","msg":""}""")
        assertEquals("msg_required", status(owned))
        send(40, owned, """{"checkId":"1111","msg":"Van's new phone"}""")
        assertEquals("pending", status(owned))
        // The stored heater's association answer yields code 3. A device the cloud lacks yields
        // code 5 and status failed.
        assertEquals(3, send(40, heaterId, """{"checkId":"1234","msg":""}""").errorCode)
        assertEquals(5, send(40, "0000000000000002", """{"checkId":"1234","msg":""}""").errorCode)
        assertEquals("failed", status("0000000000000002"))
        // an unknown "ffff" device's 404 is left alone
        assertEquals(-1, send(40, "ffff000000000003", """{"checkId":"1234","msg":""}""").errorCode)
        assertEquals("new", status("ffff000000000003"))

        // a secret the cloud refuses
        prefs.edit().putString("clientSecret", "fedcba9876543210fedcba9876543210").commit()
        // Under a secret the cloud rejects, association answers code 4, and ids 35 and 5 answer
        // code 6.
        assertEquals(4, send(40, owned, """{"checkId":"1111","msg":"again"}""").errorCode)
        assertEquals(6, send(35, null, """{"message_dbid":"1"}""").errorCode)
        assertEquals(6, send(5, heaterId, "OUT H ON").errorCode)
        // a refused registration drops the secret
        prefs.edit().putString("clientId", "9999999999999999").commit()
        send(1, null, """{"secret":"00000000000000000000000000000000"}""")
        assertFalse(prefs.contains("clientSecret"))
    }

    @Test
    fun theFullFetchReconcilesTheStoredDevicesWithTheCloudsList() {
        registeredClient()
        storedHeater()
        cloud.addHeater("0000000000000003", "3333", heaterState()).clients[clientId] = "pending"
        cloud.addHeater("0000000000000005", "5555", heaterState())
        storedDevice("0000000000000002", "ok")
        storedDevice("0000000000000003", "pending")
        storedDevice("0000000000000004", "pending")
        storedDevice("0000000000000005", "new", checkId = "5555")
        val status = { id: String -> repo.findDevice(id)!!.localStatus }

        // One full fetch associates stored device 5, whose checkId matches its cloud entry,
        // through assoc3. It keeps the heater ok and device 3 pending, and marks devices 2 and 4,
        // which the cloud does not list, as deleted.
        api.fetchAll()
        settle { status("0000000000000005") == "ok" }
        assertTrue(cloud.log.contains("""POST /remote/client/$clientId/device/0000000000000005/assoc3 {"checkId":"5555","msg":""}"""))
        assertEquals("ok", status(heaterId))
        assertEquals("deleted", status("0000000000000002"))
        assertEquals("pending", status("0000000000000003"))
        assertEquals("deleted", status("0000000000000004"))
    }

    @Test
    fun aRefusedWebLoginCodeBringsBackTheGenerateButton() {
        registeredClient()
        // Removing this client from the heater's list makes the cloud refuse the web login code.
        storedHeater().clients.remove(clientId)
        val login = Robolectric.buildActivity(WebclientLogin::class.java,
            Intent(app, WebclientLogin::class.java).putExtra("deviceId", heaterId)).setup().get()
        val generate = login.findViewById<Button>(R.id.generateCode)
        generate.performClick()
        // The button hides while the request is out and returns once the refusal arrives. The code
        // view stays hidden.
        assertEquals(View.GONE, generate.visibility)
        assertTrue(settle { generate.visibility == View.VISIBLE })
        assertEquals(View.GONE, login.findViewById<View>(R.id.myRemucLoginCode).visibility)
    }
}
