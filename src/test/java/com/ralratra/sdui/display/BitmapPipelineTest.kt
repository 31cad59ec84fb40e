package com.ralratra.sdui.display

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonParser
import com.ralratra.sdui.internal.comps.style.ImageStyle
import com.ralratra.sdui.internal.util.processor.image.BitmapPipeline
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import javax.imageio.ImageIO

/** An ImageHolder's "transformations", parsed by ImageStyle and run by BitmapPipeline on a decoded PNG. */
@RunWith(RobolectricTestRunner::class)
class BitmapPipelineTest {

    /** 20x10, transparent but for an 8x4 block at (4,2): red top-left pixel, two green right columns, blue elsewhere. */
    private val png: String by lazy {
        val image = BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB)
        for (y in 2..5) for (x in 4..11) image.setRGB(x, y, when {
            x == 4 && y == 2 -> 0xFFFF0000.toInt()
            x >= 10 -> 0xFF00FF00.toInt()
            else -> 0xFF0000FF.toInt()
        })
        File.createTempFile("pipeline", ".png").also { it.deleteOnExit(); ImageIO.write(image, "png", it) }.absolutePath
    }

    private fun process(transformations: String): Bitmap {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val style = ImageStyle().apply {
            parseJson(JsonParser.parseString("""{"imageUrl": "$png", "transformations": $transformations}""").asJsonObject)
        }
        val pipeline = BitmapPipeline(activity, style.imageUrl, style.transformations)
        // Glide's blocking load must run off the main thread, whose looper delivers its results.
        val result = AtomicReference<Result<Bitmap?>>()
        Thread { result.set(runCatching { pipeline.process() }) }.start()
        val end = System.currentTimeMillis() + 15_000
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return checkNotNull(result.get()?.getOrThrow()) { "no bitmap" }
    }

    private fun Bitmap.pixels(vararg xy: Pair<Int, Int>) = xy.map { getPixel(it.first, it.second) }

    @Test
    fun cropEmptySpaceCropAndRotateRunByPriority() {
        val trimmed = process("""[{"priority": 0, "transformationType": "cropEmptySpace"}]""")
        assertEquals(8 to 4, trimmed.width to trimmed.height)
        assertEquals(listOf(Color.RED, Color.BLUE, Color.GREEN), trimmed.pixels(0 to 0, 1 to 1, 7 to 3))

        // 8x4 cut to 1:1 keeps the middle four columns: no red, no green
        val square = process("""[{"priority": 1, "transformationType": "crop", "cropAspectRatio": {"width": 1, "height": 1}},
            {"priority": 0, "transformationType": "cropEmptySpace"}]""")
        assertEquals(4 to 4, square.width to square.height)
        assertTrue(square.pixels(0 to 0, 3 to 0, 0 to 3, 3 to 3).all { it == Color.BLUE })

        // listed out of order: trimmed to 8x4, cut to 1:2 (2x4), rotated a quarter turn (4x2)
        val turned = process("""[{"priority": 2, "transformationType": "rotate", "rotateAngle": 90},
            {"priority": 1, "transformationType": "crop", "cropAspectRatio": {"width": 1, "height": 2}},
            {"priority": 0, "transformationType": "cropEmptySpace"}]""")
        assertEquals(4 to 2, turned.width to turned.height)

        // a crop without a ratio and an unknown kind leave the picture as loaded
        val same = process("""[{"priority": 0, "transformationType": "crop"}, {"priority": 1, "transformationType": "blur"}]""")
        assertEquals(20 to 10, same.width to same.height)
    }
}
