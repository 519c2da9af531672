/*
 * Wraps a 3-D Secure service and supplies it with the directory-server and CA certificates it asks
 * for per directory-server id. initialize must run first: it builds the certificate store, opens
 * encrypted preferences, drops stale downloads, then creates the inner service with this object as
 * its certificate provider. Certificates downloaded through updateCerts are written to encrypted
 * files, and a JSON record per id is kept in the preferences. getCerts prefers a downloaded
 * certificate and falls back to the store's one. Every helper that needs context, store,
 * preferences or service throws SDKNotInitializedException until initialize has set it.
 */
package ru.tinkoff.core.components.threedswrapper

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedFile
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.ByteArrayInputStream
import java.io.File
import java.net.HttpURLConnection
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.bouncycastle.crypto.digests.SHA256Digest
import ru.lorvimex.tds.sdk.crypto.CertificatesProvider
import ru.lorvimex.tds.sdk.crypto.TransactionCertificates
import ru.lorvimex.tds.sdk.service.ConfigParameters
import ru.lorvimex.tds.sdk.service.ThreeDS2Service
import ru.lorvimex.tds.sdk.transaction.ChallengeParameters
import ru.lorvimex.tds.sdk.ui.customization.SdkButtonCustomization
import ru.lorvimex.tds.sdk.ui.customization.SdkToolbarCustomization
import ru.lorvimex.tds.sdk.ui.customization.SdkUiCustomization
import spec.SDKNotInitializedException
import spec.SDKRuntimeException
import spec.Transaction
import spec.UiCustomization

/**
 * The default constructor uses the test certificate list, so production callers must pass
 * productionCerts explicitly.
 */
class ThreeDSWrapper(
    private val embeddedCertsInfo: List<EmbeddedCert> = EmbeddedCert.testCerts,
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder().build(),
) : spec.ThreeDS2Service,
    CertificatesProvider {

    /**
     * Names the certificate files handed to CertStore for one id; a null file name means no file
     * is given for that id.
     */
    class EmbeddedCert(
        val dsId: String,
        val dsFileName: String?,
        val caFileName: String?,
    ) {

        companion object {
            val productionCerts: List<EmbeddedCert> = listOf(
                EmbeddedCert(dsId = "A000000003", dsFileName = null, caFileName = null),
                EmbeddedCert(dsId = "A000000004", dsFileName = null, caFileName = null),
                EmbeddedCert(dsId = "A000000658", dsFileName = "MIR_DS.cer", caFileName = "MIR_CA.cer"),
                EmbeddedCert(dsId = "A000000333", dsFileName = null, caFileName = null),
            )

            /**
             * Unlike productionCerts, this list adds an id "mock" that reuses the same files as
             * A000000658.
             */
            val testCerts: List<EmbeddedCert> = listOf(
                EmbeddedCert(dsId = "A000000003", dsFileName = null, caFileName = null),
                EmbeddedCert(dsId = "A000000004", dsFileName = null, caFileName = null),
                EmbeddedCert(dsId = "A000000658", dsFileName = "MIR_DS_Test.cer", caFileName = "MIR_CA_Test.cer"),
                EmbeddedCert(dsId = "A000000333", dsFileName = "UP_DS_Test.cer", caFileName = "UP_CA_Test.cer"),
                EmbeddedCert(dsId = "mock", dsFileName = "MIR_DS_Test.cer", caFileName = "MIR_CA_Test.cer"),
            )
        }
    }

    /**
     * The SerializedName annotations fix the JSON form of each constant as "DS" or "CA" when Gson
     * serializes it.
     */
    enum class CertType(private val type: String) {
        @SerializedName("DS")
        DS("DS"),

        @SerializedName("CA")
        CA("CA"),
    }

    /**
     * A plain class, so as a key in the updateCerts result map it compares by identity: two
     * updates with equal fields get two separate entries.
     */
    class CertUpdate(
        val dsId: String,
        val certType: CertType,
        val certUrl: String,
    )

    /**
     * Serialized as JSON under the id as the preferences key. Each ReplacedHash holds the hash the
     * store's own certificate had when the download was saved, or null if the store had none.
     * reconcileStoredCerts compares that value against the store again.
     */
    class StoredCertRecord(
        @field:SerializedName("dsCertUrl") var dsCertUrl: String? = null,
        @field:SerializedName("dsCertFileName") var dsCertFileName: String? = null,
        @field:SerializedName("dsCertReplacedHash") var dsCertReplacedHash: String? = null,
        @field:SerializedName("caCertUrl") var caCertUrl: String? = null,
        @field:SerializedName("caCertFileName") var caCertFileName: String? = null,
        @field:SerializedName("caCertReplacedHash") var caCertReplacedHash: String? = null,
    )

    /**
     * One row of getCertEntries: the certificates currently known for an id, with either side null
     * when none was found.
     */
    class CertEntry(
        val dsId: String,
        var dsCert: CertDetails? = null,
        var caCert: CertDetails? = null,
    ) {

        /**
         * url is null for certificates from the store and is the download URL for stored ones;
         * expiresAt is notAfter in epoch milliseconds.
         */
        class CertDetails(private val url: String?, private val expiresAt: Long, val certHash: String)
    }

    /**
     * Only this field decides isInitialized; cleanup clears it, but leaves preferences set.
     */
    private var appContext: Context? = null
    private var certStore: CertStore? = null
    private var threeDS2Service: ThreeDS2Service? = null
    private var preferences: SharedPreferences? = null
    private val gson: Gson = Gson()

    // 3DS interface

    override fun initialize(
        context: Context,
        configParameters: spec.ConfigParameters,
        userLocale: String,
        uiCustomization: UiCustomization?
    ) {
        // Set before anything else, because getCertFile and the other file helpers call
        // requireContext during reconciliation below.
        appContext = context.applicationContext
        certStore = CertStore(context, embeddedCertsInfo)

        preferences = createPreferences(context)
        // Needs both certStore and preferences set already, since it reads the store's hashes and
        // rewrites each record.
        reconcileStoredCerts()

        // Registered before the inner initialize, so any certificate lookup made during or after
        // it is answered through getCerts.
        threeDS2Service = ThreeDS2Service().apply {
            setCertificatesProvider(this@ThreeDSWrapper)
        }

        requireThreeDS2Service().initialize(context, configParameters, userLocale, uiCustomization)
    }

    /**
     * Preferences are kept, so stored records survive a later initialize. Afterwards isInitialized
     * returns false and the require helpers throw SDKNotInitializedException.
     */
    override fun cleanup(context: Context) {
        requireThreeDS2Service().cleanup(context)
        threeDS2Service = null
        appContext = null
        certStore = null
    }

    override fun createTransaction(directoryServerId: String, messageVersion: String): Transaction {
        return requireThreeDS2Service().createTransaction(directoryServerId, messageVersion)
    }

    // CertificatesProvider interface

    override fun getCerts(dsId: String?): TransactionCertificates? {
        // A null dsId yields null; an unknown dsId throws SDKRuntimeException instead.
        if (dsId == null) {
            return null
        }
        // findDsCert tries the downloaded file first, then the store. Only when both give null
        // does this throw.
        val dsCert = findDsCert(dsId) ?: throw SDKRuntimeException("Ds certificate for $dsId can't be found")
        val caCert = findCaCert(dsId) ?: throw SDKRuntimeException("Ca certificate for $dsId can't be found")
        return TransactionCertificates(dsCert, caCert)
    }

    // Internal logic

    fun isInitialized(): Boolean {
        // Stays true even when an inner initialize call threw after appContext was assigned.
        return appContext != null
    }

    /**
     * Runs one child coroutine per update on the Default dispatcher. withContext returns only
     * after every child has finished, so the returned map is complete. The synchronized block
     * guards concurrent writes from the children, and storeCertificate is itself synchronized, so
     * the preference records are updated one at a time.
     */
    suspend fun updateCerts(certsUpdate: List<CertUpdate>): Map<CertUpdate, Int> = withContext(Dispatchers.Default) {
        val result = mutableMapOf<CertUpdate, Int>()
        for (certUpdate in certsUpdate) {
            launch {
                val code = updateCertificate(certUpdate.dsId, certUpdate.certType, certUpdate.certUrl)
                synchronized(result) {
                    result[certUpdate] = code
                }
            }
        }
        result
    }

    /**
     * Performs a blocking network request on the calling thread; see fetchAndStoreCertificate for
     * the result codes.
     */
    fun updateCertificate(dsId: String, certType: CertType, certUrl: String): Int {
        return fetchAndStoreCertificate(dsId, certType, certUrl)
    }

    /**
     * Reads only the certificate store, never a downloaded file; getCerts uses findDsCert to
     * include downloads.
     */
    fun getDsCert(dsId: String): X509Certificate? = requireCertStore().getDsCert(dsId)

    fun getCaCert(dsId: String): X509Certificate? = requireCertStore().getCaCert(dsId)

    // Returns 0 on success, 1 on a general failure, 21 if the request fails,
    // 22 if the response is empty and 23 if the certificate can't be parsed
    private fun fetchAndStoreCertificate(dsId: String, certType: CertType, certUrl: String): Int {
        // An invalid URL makes Request.Builder.url throw, and it is not caught here, so the
        // exception escapes to the caller.
        val request = Request.Builder().url(certUrl).build()
        val call = okHttpClient.newCall(request)
        val response = try {
            call.execute()
        } catch (e: Throwable) {
            return 21
        }
        // Any status other than 200, such as 404 or 500, yields 1 rather than 21.
        if (response.code != HttpURLConnection.HTTP_OK) {
            return 1
        }
        // A missing body counts as length 0 and yields 22. An unknown length of -1 does not count
        // as empty, so reading goes on.
        if ((response.body?.contentLength() ?: 0L) == 0L) {
            return 22
        }
        val stream = response.body!!.byteStream()
        val factory = try {
            CertificateFactory.getInstance("X.509")
        } catch (e: Throwable) {
            return 1
        }
        val cert = try {
            factory.generateCertificate(stream)
        } catch (e: Throwable) {
            return 23
        }
        // Any failure while writing the file or the record yields 1; the certificate has already
        // parsed by this point.
        return try {
            storeCertificate(cert, dsId, certType, certUrl)
            0
        } catch (e: Throwable) {
            1
        }
    }

    /**
     * Locks on the wrapper instance so that concurrent updates to the same id cannot overwrite
     * each other's load-modify-save of the preference record.
     */
    @Synchronized
    private fun storeCertificate(
        cert: Certificate,
        directoryServerId: String,
        certType: CertType,
        certificateUrl: String
    ) {
        val preferences = requirePreferences()

        // With no record for the id yet, it starts from an empty record whose fields are all null.
        val certRecord = loadStoredRecord(preferences, directoryServerId) ?: StoredCertRecord()

        val existingCertName = when (certType) {
            CertType.DS -> certRecord.dsCertFileName
            CertType.CA -> certRecord.caCertFileName
        }

        // Reuses the previous file name when that file still exists, so a new download replaces
        // the old one in place. Otherwise a fresh random name is used.
        val certFile = if (existingCertName != null)
            getCertFile(existingCertName) ?: newCertFile()
        else
            newCertFile()

        // EncryptedFile.openFileOutput refuses to open a file that already exists, so the old
        // content must be removed first.
        certFile.delete()

        createCertCrypto(certFile, requireContext()).openFileOutput().buffered().use { outputStream ->
            cert.encoded.forEach { outputStream.write(it.toInt()) }
        }

        when (certType) {
            CertType.DS -> {
                certRecord.dsCertFileName = certFile.name
                certRecord.dsCertUrl = certificateUrl
                // Records the store's hash for this id at download time. For example, if the
                // store's DS certificate hashes to H1 now and a later store hashes to H2,
                // reconciliation drops this download.
                certRecord.dsCertReplacedHash = getDsCert(directoryServerId)?.certHash
            }

            CertType.CA -> {
                certRecord.caCertFileName = certFile.name
                certRecord.caCertUrl = certificateUrl
                certRecord.caCertReplacedHash = getCaCert(directoryServerId)?.certHash
            }
        }

        // Written as JSON under the id. apply commits asynchronously, while the in-memory
        // preferences see the change at once.
        preferences.edit()
            .putString(directoryServerId, gson.toJson(certRecord))
            .apply()
    }

    // Drops downloaded certificates whose embedded counterpart changed since they were stored
    private fun reconcileStoredCerts() {
        // Each preference key is an id written by storeCertificate. The DS and CA sides are
        // checked independently.
        val preferences = requirePreferences()
        preferences.all.forEach {
            val dsId = it.key
            // Entries with a null value are skipped.
            val entry = it.value as String? ?: return@forEach

            val certRecord = gson.fromJson(entry, StoredCertRecord::class.java)

            val dsHash = getDsCert(dsId)?.certHash
            // Clears the DS side when the store's hash differs from the recorded one, including
            // null versus non-null. If both are null, the download is kept.
            if (certRecord.dsCertReplacedHash != dsHash) {
                certRecord.dsCertFileName?.let { name -> getCertFile(name)?.delete() }
                certRecord.dsCertUrl = null
                certRecord.dsCertFileName = null
                certRecord.dsCertReplacedHash = null
            }

            val caHash = getCaCert(dsId)?.certHash
            if (certRecord.caCertReplacedHash != caHash) {
                certRecord.caCertFileName?.let { name -> getCertFile(name)?.delete() }
                certRecord.caCertUrl = null
                certRecord.caCertFileName = null
                certRecord.caCertReplacedHash = null
            }

            // The record is written back even when neither side changed.
            preferences.edit()
                .putString(dsId, gson.toJson(certRecord))
                .apply()
        }
    }

    /**
     * Builds one entry per id, starting from the store, then overlays downloaded certificates.
     * Where a readable download exists, it replaces the store's details for that side.
     */
    fun getCertEntries(): List<CertEntry> {
        val entries = mutableMapOf<String, CertEntry>()

        entries.addEmbeddedCerts()
        entries.addStoredCerts()

        return entries.values.toList()
    }

    /**
     * getOrPut keeps a single entry per id even if the store lists an id more than once; a later
     * certificate then overwrites an earlier one.
     */
    private fun MutableMap<String, CertEntry>.addEmbeddedCerts() {
        requireCertStore().getEmbeddedCerts().forEach {
            val entry = getOrPut(it.dsId) { CertEntry(it.dsId) }

            it.dsCert?.let { ds ->
                entry.dsCert = CertEntry.CertDetails(url = null, expiresAt = ds.notAfter.time, certHash = ds.certHash)
            }
            it.caCert?.let { ca ->
                entry.caCert = CertEntry.CertDetails(url = null, expiresAt = ca.notAfter.time, certHash = ca.certHash)
            }
        }
    }

    /**
     * A record whose file is missing or fails to parse leaves the store's details, or null, in
     * place for that side.
     */
    private fun MutableMap<String, CertEntry>.addStoredCerts() {
        requirePreferences().all.forEach {
            val dsId = it.key
            val entry = it.value as String? ?: return@forEach

            val stored = this.getOrPut(dsId) { CertEntry(dsId) }

            val certRecord = gson.fromJson(entry, StoredCertRecord::class.java)

            if (certRecord.dsCertFileName != null) {
                val file = getCertFile(certRecord.dsCertFileName!!)
                file?.let { f ->
                    readCertFromFile(f)?.let { cert ->
                        stored.dsCert = CertEntry.CertDetails(
                            url = certRecord.dsCertUrl,
                            expiresAt = cert.notAfter.time,
                            certHash = cert.certHash,
                        )
                    }
                }
            }

            if (certRecord.caCertFileName != null) {
                val file = getCertFile(certRecord.caCertFileName!!)
                file?.let { f ->
                    readCertFromFile(f)?.let { cert ->
                        stored.caCert = CertEntry.CertDetails(
                            url = certRecord.caCertUrl,
                            expiresAt = cert.notAfter.time,
                            certHash = cert.certHash,
                        )
                    }
                }
            }
        }
    }

    /**
     * A missing key gives null JSON, so Gson returns null and callers treat it as "no record".
     */
    private fun loadStoredRecord(preferences: SharedPreferences, dsId: String): StoredCertRecord? =
        gson.fromJson(preferences.getString(dsId, null), StoredCertRecord::class.java)

    /**
     * Returns null when there is no record, no file name for the type, no file on disk, or a file
     * that fails to parse.
     */
    private fun findStoredCert(dsId: String, certType: CertType): X509Certificate? {
        val certRecord = loadStoredRecord(requirePreferences(), dsId)
        val fileName = when (certType) {
            CertType.DS -> certRecord?.dsCertFileName
            CertType.CA -> certRecord?.caCertFileName
        }
        return fileName?.let { getCertFile(it) }?.let { readCertFromFile(it) }
    }

    /**
     * Only CertificateException is turned into null; I/O or decryption errors from the encrypted
     * file propagate to the caller.
     */
    private fun readCertFromStorage(encryptedFile: EncryptedFile): X509Certificate? = try {
        encryptedFile.openFileInput().buffered().use { inputStream ->
            val bytes = inputStream.readBytes()
            CertificateFactory.getInstance("X.509")
                .generateCertificate(ByteArrayInputStream(bytes)) as X509Certificate
        }
    } catch (e: CertificateException) {
        null
    }

    // Colon-separated upper-case hex of the SHA-256 digest of the encoded certificate
    private val X509Certificate.certHash: String
        get() {
            // A 32-byte SHA-256 digest formats to 95 characters: 64 hex digits and 31 colons.
            val digest = SHA256Digest()
            digest.update(encoded, 0, encoded.size)
            val hash = ByteArray(digest.digestSize)
            digest.doFinal(hash, 0)
            return formatHash(hash).uppercase(Locale.ROOT)
        }

    /**
     * Byte.format with %02x prints negative bytes as their unsigned value, so bytes 0x0A and 0xFF
     * give "0a:ff", which certHash upper-cases to "0A:FF".
     */
    private fun formatHash(bytes: ByteArray): String = bytes.joinToString(":") { "%02x".format(it) }

    /**
     * Called for every file access; mkdir simply returns false when the directory already exists.
     */
    private fun getCertsDir() = File(requireContext().filesDir.absolutePath, CERTS_DIR_NAME).apply { mkdir() }

    private fun newCertFile() = File(getCertsDir(), UUID.randomUUID().toString())

    /**
     * Returns null rather than a File when the name no longer exists on disk.
     */
    private fun getCertFile(fileName: String): File? = File(getCertsDir(), fileName).takeIf { it.exists() }

    private fun readCertFromFile(file: File) = readCertFromStorage(createCertCrypto(file, requireContext()))

    private fun findDsCert(dsId: String): X509Certificate? = findStoredCert(dsId, CertType.DS) ?: getDsCert(dsId)

    private fun findCaCert(dsId: String): X509Certificate? = findStoredCert(dsId, CertType.CA) ?: getCaCert(dsId)

    /**
     * This and the following require helpers turn a missing initialize, or a call after cleanup,
     * into SDKNotInitializedException.
     */
    private fun requireCertStore() = certStore ?: throw SDKNotInitializedException("ThreeDSWrapper is not initialized")

    private fun requirePreferences() = preferences ?: throw SDKNotInitializedException("ThreeDSWrapper is not initialized")

    private fun requireContext() = appContext ?: throw SDKNotInitializedException("ThreeDSWrapper is not initialized")

    private fun requireThreeDS2Service(): spec.ThreeDS2Service = threeDS2Service ?: throw SDKNotInitializedException("ThreeDSWrapper is not initialized")

    // Configure and initialize fluently

    fun initializeFluent(
        context: Context,
        configParameters: spec.ConfigParameters,
        userLocale: String,
        uiCustomization: UiCustomization?
    ): ThreeDSWrapper {
        // Returns this so that initialization can be chained with later calls such as
        // createTransaction.
        initialize(context, configParameters, userLocale, uiCustomization)
        return this
    }

    // Configuration helpers

    companion object {

        private const val CERTS_DIR_NAME = "threeds_wrapper_certs"

        /**
         * The optional lambda runs with the new object as receiver; a null lambda leaves the
         * defaults untouched. The create helpers below follow the same pattern.
         */
        fun createConfigParameters(init: (spec.ConfigParameters.() -> Unit)?): ConfigParameters {
            return ConfigParameters().apply { init?.invoke(this) }
        }

        fun createUiCustomization(init: (SdkUiCustomization.() -> Unit)?): SdkUiCustomization {
            return SdkUiCustomization().apply { init?.invoke(this) }
        }

        fun createChallengeParameters(init: (spec.ChallengeParameters.() -> Unit)?): ChallengeParameters {
            return ChallengeParameters().apply { init?.invoke(this) }
        }

        fun createButtonCustomization(init: (SdkButtonCustomization.() -> Unit)?): SdkButtonCustomization {
            return SdkButtonCustomization().apply { init?.invoke(this) }
        }

        fun createToolbarCustomization(init: (SdkToolbarCustomization.() -> Unit)?): SdkToolbarCustomization {
            return SdkToolbarCustomization().apply { init?.invoke(this) }
        }

        /**
         * Adds the id under the "common" group and returns the same parameters for chaining.
         */
        fun spec.ConfigParameters.addSdkAppId(sdkAppId: String): spec.ConfigParameters {
            this.addParam("common", "sdkAppId", sdkAppId)
            return this
        }

        /**
         * Builds a new button customization from setup and registers it for the CANCEL type;
         * customizeSubmitButton below does the same for SUBMIT.
         */
        fun SdkUiCustomization.customizeCancelButton(setup: SdkButtonCustomization.() -> Unit): SdkUiCustomization {
            this.setButtonCustomization(createButtonCustomization { setup(this) }, UiCustomization.ButtonType.CANCEL)
            return this
        }

        fun SdkUiCustomization.customizeSubmitButton(setup: SdkButtonCustomization.() -> Unit): SdkUiCustomization {
            this.setButtonCustomization(createButtonCustomization { setup(this) }, UiCustomization.ButtonType.SUBMIT)
            return this
        }

        fun SdkUiCustomization.customizeToolbar(init: (SdkToolbarCustomization.() -> Unit)?): SdkUiCustomization {
            this.setToolbarCustomization(createToolbarCustomization(init))
            return this
        }

        /**
         * Any exception thrown by close is caught and discarded.
         */
        fun Transaction.closeQuietly() {
            runCatching { this.close() }
        }

        // Cert storage

        private fun createMasterKey(context: Context) =
            MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()

        /**
         * Builds the master key again for every file. All files and the preferences use the same
         * key built by createMasterKey, so data written by one call can be read by the next.
         */
        private fun createCertCrypto(file: File, context: Context): EncryptedFile = EncryptedFile.Builder(
            context,
            file,
            createMasterKey(context),
            EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB
        ).build()

        /**
         * Keys and values are encrypted separately, keys with AES256_SIV and values with
         * AES256_GCM. The file is named from CERTS_DIR_NAME with a "_prefs" suffix.
         */
        private fun createPreferences(context: Context) : SharedPreferences {
            return EncryptedSharedPreferences.create(
                context,
                "${CERTS_DIR_NAME}_prefs",
                createMasterKey(context),
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        }
    }
}
