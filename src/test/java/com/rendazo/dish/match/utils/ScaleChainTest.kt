/*
 * Runs the weighing path over a socat pseudo-terminal pair that each test sets up fresh, with
 * Weigher's static port path pointed by reflection at one end. Bytes written to the other end
 * reach the app code as if they came from a serial scale. frame() builds the bytes, write() sends
 * them, and waitFor() polls while running the Robolectric main looper so that callbacks posted
 * there are delivered. Some tests go through HomeActivity and WeightUtil, some through Weigher's
 * listener, and some through a SensorScale the test opens itself. closePortPair undoes Weigher's
 * static state and port path so that no test sees the last one's state.
 */
package com.rendazo.dish.match.utils

import com.rendazo.dish.match.startHome
import com.rendazo.dish.match.ui.HomeActivity
import com.zenleto.Weigher
import com.zennetra.wbintelligenthardwaresdk.api.SensorScale
import com.zennetra.wbintelligenthardwaresdk.interf.CheckPortListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.file.Files
import java.util.Collections
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The scale chain as HomeActivity starts it: Weigher -> SensorScale -> SerialPortManager on one end
 * of a socat pseudo-terminal pair; the test writes 9-byte weight frames into the other end.
 */
@RunWith(RobolectricTestRunner::class)
class ScaleChainTest {
    private lateinit var dir: File
    private lateinit var socat: Process
    private lateinit var scaleIn: FileInputStream
    private lateinit var scaleOut: FileOutputStream
    /**
     * Weigher keeps its port path in a static field, so set(null, ...) redirects it in setup and
     * restores it in teardown.
     */
    private val devicePort = Weigher::class.java.getDeclaredField("mDevicePort").apply { isAccessible = true }
    /**
     * Read only in teardown, to call stopContinuousRead just when Weigher holds a SensorScale.
     */
    private val weigherScale = Weigher::class.java.getDeclaredField("mSensorScale").apply { isAccessible = true }
    private var scale: SensorScale? = null
    private val kilograms = Collections.synchronizedList(mutableListOf<Double>())

    @Before
    fun openPortPair() {
        dir = Files.createTempDirectory("scale").toFile()
        // raw,echo=0 stops the pty from translating or echoing bytes, so the binary frames pass
        // through unchanged, and link= gives both ends fixed paths in dir.
        socat = ProcessBuilder("socat", "pty,raw,echo=0,link=$dir/app", "pty,raw,echo=0,link=$dir/scale")
            .redirectErrorStream(true).redirectOutput(File(dir, "socat.log")).start()
        // socat creates the links after it starts, so the streams can only be opened once both
        // links exist.
        waitFor(5) { File(dir, "app").exists() && File(dir, "scale").exists() }
        scaleIn = FileInputStream("$dir/scale")
        scaleOut = FileOutputStream("$dir/scale")
        // Set before any test starts HomeActivity, so the port that Weigher opens is this pty and
        // not the default path restored in closePortPair.
        devicePort.set(null, "$dir/app")
    }

    @After
    fun closePortPair() {
        // The test's own scale, Weigher's reading, its init and its listener are all undone before
        // the pty closes, so that no test's state leaks into the next.
        scale?.closeScale()
        if (weigherScale.get(null) != null) Weigher.stopContinuousRead()
        Weigher.unInit()
        Weigher.setListener(null)
        devicePort.set(null, "/dev/ttyS4")
        scaleOut.close()
        scaleIn.close()
        socat.destroy()
        socat.waitFor()
        dir.deleteRecursively()
    }

    /** A weight frame: address, 06 02, status, sign and division 3 (1 g), count, low byte of the sum. */
    private fun frame(address: Int, status: Int, grams: Int, sum: Int = 0): ByteArray {
        // For frame(2, 0x02, 100) the bytes are 02 06 02 02 03 00 00 64, then 0x73, the low byte
        // of 115. A nonzero sum changes only that last byte and so makes the checksum wrong.
        // Negative grams keep their magnitude in count and set 0x80 in the fifth byte.
        val count = Math.abs(grams)
        val bytes = intArrayOf(address, 0x06, 0x02, status, if (grams < 0) 0x83 else 0x03,
            count shr 16 and 0xff, count shr 8 and 0xff, count and 0xff)
        return (bytes + ((bytes.sum() + sum) and 0xff)).map { it.toByte() }.toByteArray()
    }

    /** A SensorScale of the test's own on the app end, without Weigher; its weights go to [kilograms]. */
    private fun openScale(listener: CheckPortListener?) {
        // Reuses the earlier SensorScale if there is one, so a second call reopens the same object
        // after closeScale.
        scale = scale ?: SensorScale(object : SensorScale.OnScaleResult {
            override fun readWeight(address: Int, isSteady: Int, weight: Double) { kilograms += weight }
            override fun readIdentify(address: Int) {}
            override fun fail(error: Int) {}
        })
        scale!!.openScale("$dir/app", 115200, listener)
    }

    private fun write(frame: ByteArray) {
        scaleOut.write(frame)
        scaleOut.flush()
        Thread.sleep(150)
    }

    private fun waitFor(seconds: Long, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition() && System.currentTimeMillis() < end) {
            // Runs what is posted to the Robolectric main looper, where results from the app side
            // would otherwise stay queued.
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        // The condition is checked once more after the deadline, so a timeout fails with this
        // message.
        assertTrue("condition not met within $seconds s", condition())
    }

    @Test
    fun aValidFrameConnectsHomeActivitysScale() {
        val home = startHome()
        val connect = HomeActivity::class.java.getDeclaredField("connect").apply { isAccessible = true }
        // connect starts false, and the test expects one valid frame to turn it true.
        assertEquals(false, connect.get(home))
        write(frame(2, 0x02, 100))
        waitFor(5) { connect.get(home) == true }
    }

    @Test
    fun noFrameWithinTheWaitReportsNotConnected() {
        val home = startHome()
        val results = mutableListOf<Boolean>()
        WeightUtil.connect { results += it }
        // Moves the main looper's clock 5 s ahead, so a wait scheduled there runs out without real
        // waiting. The test expects a single false.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        waitFor(5) { results.isNotEmpty() }
        assertEquals(listOf(false), results)
        assertTrue(!home.isFinishing)
    }

    @Test
    fun framesReachTheWeightListenerAsGramsWithAddressAndState() {
        startHome()
        val weights = mutableListOf<Triple<Int, Int, Int>>()
        WeightUtil.addWeightListener { address, state, grams -> weights += Triple(address, state, grams) }
        // By the expected list, status 0x02 gives state 1, 0x00 gives 0 and 0x0A gives 2, while
        // the 0x83 sign byte gives -120. For 30000 the three count bytes are 00 75 30, read as one
        // number.
        write(frame(2, 0x02, 1001))
        write(frame(1, 0x00, 250))
        write(frame(2, 0x0A, 30000))
        write(frame(1, 0x02, -120))
        waitFor(5) { weights.size >= 4 }
        assertEquals(
            listOf(Triple(2, 1, 1001), Triple(1, 0, 250), Triple(2, 2, 30000), Triple(1, 1, -120)),
            weights
        )
    }

    @Test
    fun badChecksumInvalidAndFaultyFramesGiveNoWeight() {
        startHome()
        val weights = mutableListOf<Int>()
        val fails = java.util.Collections.synchronizedList(mutableListOf<Int>())
        Weigher.setListener(object : WeightListenerImpl() {
            override fun onGetWeight(address: Int, state: Int, weight: Int) { weights += weight }
            override fun onFail(errCode: Int) { fails += errCode }
        })
        // The test expects this frame, whose only fault is its checksum, to be dropped without
        // onFail. It expects statuses 0x06 and 0x12 to report ERR_002 then ERR_003, and only the
        // 1000 g frame to reach onGetWeight.
        write(frame(2, 0x02, 700, sum = 1))
        write(frame(2, 0x06, 800))
        write(frame(2, 0x12, 900))
        write(frame(2, 0x02, 1000))
        waitFor(5) { weights.isNotEmpty() }
        assertEquals(listOf(1000), weights)
        assertEquals(listOf(Weigher.ERR_002, Weigher.ERR_003), fails.toList())
    }

    @Test
    fun zeroTwoReachesThePort() {
        startHome()
        Weigher.zeroTwo(2)
        // available() counts the bytes that the app side wrote to its end and socat passed
        // through.
        waitFor(5) { scaleIn.available() > 0 }
        val sent = ByteArray(scaleIn.available()).also { scaleIn.read(it) }
        // the command's literals are hidden (empty): what is left is the address and the sum byte
        assertEquals("20", sent.joinToString("") { "%02X".format(it) })
    }

    @Test
    fun aCommaDecimalLocaleStillGivesTheWeight() {
        startHome()
        val weights = mutableListOf<Int>()
        WeightUtil.addWeightListener { _, _, grams -> weights += grams }
        val locale = Locale.getDefault()
        // German formatting writes decimals with a comma, which the test expects not to change the
        // weight. The finally restores the default so that later tests keep their locale.
        Locale.setDefault(Locale.GERMANY)
        try {
            write(frame(2, 0x02, 1001))
            waitFor(5) { weights.isNotEmpty() }
        } finally {
            Locale.setDefault(locale)
        }
        assertEquals(listOf(1001), weights)
    }

    @Test
    fun aScaleOpenedWithoutPortListenerReadsWeights() {
        openScale(null)
        write(frame(2, 0x02, 250))
        waitFor(5) { kilograms.isNotEmpty() }
        // 250 g arrives in readWeight as 0.25, so this callback receives kilograms.
        assertEquals(listOf(0.25), kilograms.toList())
    }

    @Test
    fun aScaleOpenedAgainAfterCloseReportsItsPortAgain() {
        val results = Collections.synchronizedList(mutableListOf<Boolean>())
        openScale { results += it }
        write(frame(2, 0x02, 250))
        waitFor(5) { results.size == 1 }
        // Closing and reopening the same SensorScale must report to the new listener as well,
        // which gives true twice.
        scale!!.closeScale()
        openScale { results += it }
        write(frame(2, 0x02, 250))
        waitFor(5) { results.size == 2 }
        assertEquals(listOf(true, true), results.toList())
    }
}
