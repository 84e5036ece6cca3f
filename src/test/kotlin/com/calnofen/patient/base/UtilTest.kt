/*
 * Checks StringUtil's text helpers, PriceUtil's formatting of an amount divided by a divisor, and
 * HistorySharedPreferences' search history. Two cases change global state, the SDK level and the
 * default Locale, and each restores it in a finally block so later tests see the real values.
 */
package com.calnofen.patient.base

import android.os.Build
import com.calnofen.patient.AppTest
import com.calnofen.patient.util.HistorySharedPreferences
import com.calnofen.patient.util.PriceUtil
import com.landetia.utils.StringUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.util.Locale

/** StringUtil, PriceUtil and the search history, which the forms, prices and search screens use. */
class UtilTest : AppTest() {

    @Test
    fun stringUtil() {
        // clean removes every whitespace character, inner tabs and line breaks included, and turns
        // null into an empty string.
        assertEquals("abc", StringUtil.clean(" a\tb\r\n c "))
        assertEquals("", StringUtil.clean(null))
        // An 11-digit number passes, and the same number with one digit missing fails.
        assertTrue(StringUtil.phone("13800138000"))
        assertFalse(StringUtil.phone("1380013800"))
        assertEquals("   ", StringUtil.appendSpace(3))
        // The trailing empty parts are dropped from the result.
        assertArrayEquals(arrayOf("a", "b"), StringUtil.splitStr("a,b,,", ","))
        assertTrue(StringUtil.filterFile(File("a.png")))
        assertFalse(StringUtil.filterFile(File("readme")))
        // The text after the last separator is returned, or the whole string when the separator
        // never appears.
        assertEquals("c.png", StringUtil.substringEndS("/", "a/b/c.png"))
        assertEquals("c.png", StringUtil.substringEndS("/", "c.png"))
        assertEquals("a,b", StringUtil.listToString(listOf("a", "b")))
        assertEquals("", StringUtil.listToString(emptyList()))
        // the app runs from API 21: below 24 the ids are joined all the same
        val sdk = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 23)
        try {
            assertEquals("a,b", StringUtil.listToString(listOf("a", "b")))
        } finally {
            // The real level is put back even when the assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun priceDropsOnlyAZeroFraction() {
        // getPrice divides and keeps two decimals after the currency sign, dropping only an
        // all-zero fraction. So 130/100 gives 1.30, 200/100 gives 2, and 1/3 rounds to 0.33.
        // getPrice2 has no sign: 4500/100 gives 45, while 50/100 keeps 0.50.
        assertEquals("\u00a51.30", PriceUtil().getPrice(130, 100))
        assertEquals("\u00a52", PriceUtil().getPrice(200, 100))
        assertEquals("\u00a52.06", PriceUtil().getPrice(206, 100))
        assertEquals("\u00a50.33", PriceUtil().getPrice(1, 3))
        assertEquals("45", PriceUtil().getPrice2(4500, 100))
        assertEquals("0.50", PriceUtil().getPrice2(50, 100))
        // a device whose language writes a decimal comma
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        try {
            // Under a German default locale, the output still uses a decimal point.
            assertEquals("\u00a51.30", PriceUtil().getPrice(130, 100))
            assertEquals("45", PriceUtil().getPrice2(4500, 100))
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun searchHistoryKeepsTenNewestFirstWithoutRepeats() {
        // A blank entry is ignored, and saving "a" again moves it to the front without a second
        // copy. Ten more entries then push out both "a" and "b", which leaves only the ten newest,
        // newest first.
        assertEquals(emptyList<String>(), HistorySharedPreferences.getSearchHistory())
        HistorySharedPreferences.saveSearchHistory("a")
        HistorySharedPreferences.saveSearchHistory("b")
        HistorySharedPreferences.saveSearchHistory("")
        HistorySharedPreferences.saveSearchHistory("a")
        assertEquals(listOf("a", "b"), HistorySharedPreferences.getSearchHistory())
        for (i in 1..10) HistorySharedPreferences.saveSearchHistory("w$i")
        assertEquals((10 downTo 1).map { "w$it" }, HistorySharedPreferences.getSearchHistory())
        HistorySharedPreferences.clearHistory()
        assertEquals(emptyList<String>(), HistorySharedPreferences.getSearchHistory())
    }
}
