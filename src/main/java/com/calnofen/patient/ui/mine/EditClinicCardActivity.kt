/*
 * Lets the user fill in a new clinic card or edit an existing one, then posts it to the server.
 * initView reads an optional id and card from the intent extras, fills the form when the id is
 * non-empty, and wires the birth date picker and the two history counters. initData sets starting
 * values for a new card and adds radio group listeners that write sex, relationship and history
 * choices straight into the shared info object. On save, checkNull checks the form, and submit
 * copies the remaining text fields into info before posting it.
 */
package com.calnofen.patient.ui.mine

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.landetia.utils.JsonUtil
import com.landetia.utils.TimeUtil
import com.landetia.utils.ToastUtil
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.model.BaseModel
import com.calnofen.patient.model.ClinicCard
import com.calnofen.patient.util.initBirthPicker
import com.calnofen.patient.widget.LoadingDialog
import kotlinx.android.synthetic.main.activity_edit_clinic_card.*

import java.util.Date

/**
 * description: 添加/编辑急救卡
 */
class EditClinicCardActivity : BaseModelActivity() {
    /**
     * Built in initView and shown by onMultiClick, so a click on birth_txt must not arrive before
     * initView has run.
     */
    private lateinit var birthPicker: TimePickerView
    /**
     * An empty id marks a new card. A non-empty id makes initView call fillUI and makes initData
     * keep the values passed in.
     */
    private var cardId: String = ""
    /**
     * The card being built. The listeners write sex, relationship and birthday into it as the user
     * picks, and submit adds name, address and histories just before posting.
     */
    private var info: ClinicCard = ClinicCard()
    override fun initView() {
        super.initView()
        if (intent.extras != null) {
            cardId = "${intent.extras?.getString("key id")}"
            info = intent.extras?.getSerializable("key info") as ClinicCard
        }
        if (!TextUtils.isEmpty(cardId)) {
            fillUI()
        }
        save_btn.setOnClickListener(this)
        birth_txt.setOnClickListener(this)
        // Label and field get the same "yyyy-MM-dd" text, so picking 7 March 1990 shows and stores
        // "1990-03-07". The label change also lets the "请选择" check in checkNull pass.
        birthPicker = initBirthPicker(this, "请选择出生日期", object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                birth_txt.text = TimeUtil.getStringByFormat(date, "yyyy-MM-dd")
                info.birthday = TimeUtil.getStringByFormat(date, "yyyy-MM-dd")
            }
        })
        allergy_info.findViewById<AppCompatEditText>(R.id.content_edit).hint = "请输入过敏史"
        // Each watcher only updates its counter label from the current length. For example, 37
        // characters show "37/200". The watchers are added after fillUI has already set any loaded
        // text.
        allergy_info.findViewById<AppCompatEditText>(R.id.content_edit).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                allergy_info.findViewById<AppCompatTextView>(R.id.limit_txt).text = "${s.length}/200"
            }
        })
        disease_info.findViewById<AppCompatEditText>(R.id.content_edit).hint = "请输入重大疾病史"
        disease_info.findViewById<AppCompatEditText>(R.id.content_edit).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                disease_info.findViewById<AppCompatTextView>(R.id.limit_txt).text = "${s.length}/200"
            }
        })
    }

    override fun initData() {
        super.initData()
        // Starting values of a new card: sex 2 matches girl_rb, relationship 15 matches other_rb,
        // and null histories mean "none". An edited card keeps the values fillUI showed.
        if (TextUtils.isEmpty(cardId)) {
            info.sex = 2
            info.allergyHistory = null
            info.medicalRecordsHistory = null
            info.relationship = 15
        }
        // Sex is stored as 1 for boy_rb and 2 for girl_rb. Any other checked id leaves info
        // unchanged.
        sex_rg.setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
                R.id.boy_rb -> {
                    info.sex = 1
                }
                R.id.girl_rb -> {
                    info.sex = 2
                }
                else -> {}
            }
        }
        // Choosing "no" hides the box and clears the stored history, but it leaves the typed text
        // in the box. submit reads the radio state again, so that text is not sent.
        allergy_rg.setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
                R.id.no_allergy_rb -> {
                    allergy_info.visibility = View.GONE
                    info.allergyHistory = null
                }
                R.id.had_allergy_rb -> {
                    allergy_info.visibility = View.VISIBLE
                }
                else -> {}
            }
        }
        disease_rg.setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
                R.id.no_disease_rb -> {
                    disease_info.visibility = View.GONE
                    info.medicalRecordsHistory = null
                }
                R.id.had_disease_rb -> {
                    disease_info.visibility = View.VISIBLE
                }
                else -> {}
            }
        }
        // Relationship is stored as 5 for oneself_rb, 10 for family_rb and 15 for other_rb. fillUI
        // uses the same mapping in reverse.
        relationship_rg.setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
                R.id.oneself_rb -> {
                    info.relationship = 5
                }
                R.id.family_rb -> {
                    info.relationship = 10
                }
                R.id.other_rb -> {
                    info.relationship = 15
                }
                else -> {}
            }
        }
    }

    /**
     * Save runs submit only when checkNull finds nothing missing. A failed check has already shown
     * its toast.
     */
    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.birth_txt -> {
                birthPicker.show()
            }
            R.id.save_btn -> {
                if (!checkNull()) {
                    submit()
                }
            }
            else -> {}
        }
    }

    /**
     * Only sets widget states and text from info and never writes back. A sex or relationship
     * outside the mapped values leaves those radio buttons as they are.
     */
    private fun fillUI() {
        name_txt.setText(info.name)
        when (info.sex) {
            1 -> {
                boy_rb.isChecked = true
                girl_rb.isChecked = false
            }
            2 -> {
                boy_rb.isChecked = false
                girl_rb.isChecked = true
            }
        }
        birth_txt.text = info.birthday
        city_txt.setText(info.addres)
        // An empty or null history checks "no", empties and hides the box. Any text checks "yes",
        // shows the box and loads the text.
        if (TextUtils.isEmpty(info.allergyHistory)) {
            no_allergy_rb.isChecked = true
            had_allergy_rb.isChecked = false
            allergy_info.findViewById<AppCompatEditText>(R.id.content_edit).setText(null)
            allergy_info.visibility = View.GONE
        } else {
            no_allergy_rb.isChecked = false
            had_allergy_rb.isChecked = true
            allergy_info.visibility = View.VISIBLE
            allergy_info.findViewById<AppCompatEditText>(R.id.content_edit).setText(info.allergyHistory)
        }

        if (TextUtils.isEmpty(info.medicalRecordsHistory)) {
            no_disease_rb.isChecked = true
            had_disease_rb.isChecked = false
            disease_info.visibility = View.GONE
            disease_info.findViewById<AppCompatEditText>(R.id.content_edit).setText(null)
        } else {
            no_disease_rb.isChecked = false
            had_disease_rb.isChecked = true
            disease_info.visibility = View.VISIBLE
            disease_info.findViewById<AppCompatEditText>(R.id.content_edit).setText(info.medicalRecordsHistory)
        }
        when (info.relationship) {
            5 -> {
                oneself_rb.isChecked = true
                family_rb.isChecked = false
                other_rb.isChecked = false
            }
            10 -> {
                oneself_rb.isChecked = false
                family_rb.isChecked = true
                other_rb.isChecked = false
            }
            15 -> {
                oneself_rb.isChecked = false
                family_rb.isChecked = false
                other_rb.isChecked = true
            }
        }
    }

    /**
     * Returns true when a required field is missing, after a toast naming the first one. The order
     * is name, birth date, city, then each history whose "yes" button is checked.
     */
    private fun checkNull(): Boolean {
        if (TextUtils.isEmpty(name_txt.text.toString())) {
            ToastUtil.showShort("请输入姓名")
            return true
        }
        // The birth date counts as missing only while the label still reads exactly "请选择". Any
        // other label text passes.
        if ("请选择" == birth_txt.text.toString()) {
            ToastUtil.showShort("请选择出生日期")
            return true
        }
        if (TextUtils.isEmpty(city_txt.text.toString())) {
            ToastUtil.showShort("请输入所在城市")
            return true
        }
        // A history box is required only when its "yes" button is checked. With "no" checked, an
        // empty box is fine.
        if (had_allergy_rb.isChecked) {
            if (TextUtils.isEmpty(allergy_info.findViewById<AppCompatEditText>(R.id.content_edit).text.toString())) {
                ToastUtil.showShort("请输入过敏史")
                return true
            }
        }
        if (had_disease_rb.isChecked) {
            if (TextUtils.isEmpty(disease_info.findViewById<AppCompatEditText>(R.id.content_edit).text.toString())) {
                ToastUtil.showShort("请输入重大疾病史")
                return true
            }
        }
        return false
    }

    /**
     * Only name and address are copied from text fields here. Sex, relationship and birthday are
     * already in info from the listeners or from the card passed in.
     */
    private fun submit() {
        info.name = name_txt.text.toString()
        info.addres = city_txt.text.toString()

        // Histories come from the radio state at save time, so a hidden box never contributes text
        // and "no" always sends null.
        if (had_allergy_rb.isChecked) {
            info.allergyHistory = allergy_info.findViewById<AppCompatEditText>(R.id.content_edit).text.toString()
        } else {
            info.allergyHistory = null
        }
        if (had_disease_rb.isChecked) {
            info.medicalRecordsHistory = disease_info.findViewById<AppCompatEditText>(R.id.content_edit).text.toString()
        } else {
            info.medicalRecordsHistory = null
        }
        // New and edited cards go to the same path with the whole info object as the body, and a
        // loading dialog is shown while the request runs.
        AsyncEasyHttp.create(this).loading(LoadingDialog(this)).requestBody(info).post("rescue/card/saveOrUpdate")
            .executeBody(object : AsyncEasyHttp.EasyHttpCallBack {
                // Result code 200 tells the caller that the card was saved before this screen
                // closes.
                override fun success(result: String) {
                    val bean: BaseModel = JsonUtil.toObject(result, BaseModel::class.java)
                    ToastUtil.showShort(bean.message)
                    setResult(200)
                    finish()
                }

                // Shows the server message but keeps the screen open, so the user can change the
                // form and save again.
                override fun noDataSuccess(result: String) {
                    val bean: BaseModel = JsonUtil.toObject(result, BaseModel::class.java)
                    ToastUtil.showShort(bean.message)
                }

                // Any exception gets the same generic network toast, and the form stays as it is.
                override fun fail(ex: Exception) {
                    ToastUtil.showShort("网络异常，请稍后重试")
                }

                // Left empty, so this screen does nothing when the login callback fires.
                override fun loginCallBack() {

                }

            })
    }

    /**
     * Supplies the layout whose views the synthetic imports above refer to.
     */
    override fun setContentView(): Int = R.layout.activity_edit_clinic_card
}
