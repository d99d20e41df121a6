/*
 * Checks for, downloads, verifies and activates signed script and resource patches and signed APK
 * upgrades, and runs bounded HTTPS requests to three realm endpoints on behalf of Lua. Update work
 * runs on one background thread at a time, guarded by UPDATE_LOCK and the updateWorkerRunning
 * flag, and reports through the "phase|value|total" string in updateState that callers poll. A
 * check first reads an APK policy, then compares the remote patch manifest with the installed
 * revision. Starting an update stages files into a temporary directory, verifies every declared
 * file's size and SHA-256, renames the stage into a numbered revision directory and finally
 * renames current.new over the current marker. Manifests and APK policies are accepted only when
 * their SHA256withRSA signature verifies against the app's own signing certificate, and realm
 * requests stay in an id-keyed map until a finished result is read once.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

public class Cocos2dxLuaJavaBridge {
	/**
	 * Revision counted as installed when no patch verifies; manifest() rejects any manifest whose
	 * revision is not above it.
	 */
	private static final long BUNDLED_REVISION = 2026112201L;
	/**
	 * Revision whose files are copied from the APK's trusted-release assets instead of downloaded;
	 * see checkPatch and stagePatch.
	 */
	private static final long APK_RESOURCE_REVISION = 2026121609L;
	/**
	 * Cap on the sum of declared file sizes in one manifest, 64 MiB.
	 */
	private static final long MAX_BYTES = 64L * 1024L * 1024L;
	private static final int MAX_FILES = 3000;
	/**
	 * A manifest's apkBuild must equal this exactly, so each patch applies to a single APK build.
	 */
	private static final int APK_BUILD = 968;
	/**
	 * Every relative fetch path and APK policy path is appended to this base.
	 */
	private static final String UPDATE_ORIGIN =
			"https://download.game-updates.example/spark/game-updates/v1/";
	/**
	 * Always replaced as a whole string, so a poller sees one consistent phase|value|total triple;
	 * volatile makes worker writes visible to the polling thread.
	 */
	private static volatile String updateState = "idle|0|0";
	/**
	 * Set when a check finds a patch and taken by startTrustedUpdate; read and written under
	 * UPDATE_LOCK.
	 */
	private static PendingUpdate pendingUpdate;
	private static PendingApk pendingApk;
	/**
	 * APK file that passed the digest and identity checks; installApkUpdate reads it under the
	 * lock and updateFailure clears it.
	 */
	private static File verifiedApk;
	/**
	 * Set under UPDATE_LOCK by each entry point that starts a worker and checked there first, so
	 * those entry points start only one update worker at a time.
	 */
	private static boolean updateWorkerRunning;
	private static final Object UPDATE_LOCK = new Object();
	private static final Object REALM_HTTP_LOCK = new Object();
	/**
	 * Requests still running or finished but not yet read; startRealmRequest caps it at eight
	 * entries.
	 */
	private static final Map<Integer, RealmHttpRequest> realmRequests =
			new HashMap<Integer, RealmHttpRequest>();
	/**
	 * Last id handed out; it is reset to 0 before it could overflow, so ids stay positive.
	 */
	private static int realmRequestSequence;

	private static final class RealmHttpRequest {
		/**
		 * Stays "waiting|0|" until the worker writes "ready|code|base64" or "error|0|reason";
		 * volatile so the reading thread sees that write.
		 */
		volatile String state = "waiting|0|";
	}

	/**
	 * Returns the shared progress string, for example "downloading|1048576|4194304" part way
	 * through a 4 MiB download.
	 */
	public static String getTrustedUpdateState() { return updateState; }

	/**
	 * Formats the shared state; progress("verifying", 3, 10) publishes "verifying|3|10". It takes
	 * no lock, so callers that also change pending fields hold UPDATE_LOCK themselves.
	 */
	static void progress(String phase, long value, long total) {
		updateState = phase + "|" + value + "|" + total;
	}

	/**
	 * Carries a short reason code that updateFailure copies into the error state unchanged, such
	 * as "compatibility" or "http_404".
	 */
	private static final class UpdateFailure extends Exception {
		final String reason;
		UpdateFailure(String reason) { super(reason); this.reason = reason; }
	}

	/**
	 * A checked patch not yet installed: the exact signed manifest bytes and signature that are
	 * later written into the stage, the parsed properties, the installed patch it would replace
	 * (null if none) and an optional delta plan.
	 */
	private static final class PendingUpdate {
		final byte[] data;
		final byte[] signature;
		final Properties properties;
		final long revision;
		final long downloadBytes;
		final InstalledPatch installed;
		final TrustedPatchDelta delta;

		PendingUpdate(byte[] data, byte[] signature, Properties properties, long revision,
				long download, InstalledPatch installed, TrustedPatchDelta delta) {
			this.data = data;
			this.signature = signature;
			this.properties = properties;
			this.revision = revision;
			// A delta plan reports its own transfer size.
			this.downloadBytes = delta != null ? delta.downloadBytes : download;
			this.installed = installed;
			this.delta = delta;
		}
	}

	/**
	 * APK policy values that passed checkApkUpdate, held until startApkUpdate downloads the file.
	 */
	private static final class PendingApk {
		final int build;
		final String path;
		final long bytes;
		final String sha256;
		final String packageName;

		PendingApk(int build, String path, long bytes, String sha256, String packageName) {
			this.build = build;
			this.path = path;
			this.bytes = bytes;
			this.sha256 = sha256;
			this.packageName = packageName;
		}
	}

	/**
	 * Obtains the running Cocos2dxActivity context through reflection; every Android call in this
	 * class goes through it, and installApkUpdate casts it to Activity.
	 */
	private static Object context() throws Exception {
		Class<?> cocos = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
		return cocos.getMethod("getContext").invoke(null);
	}

	/**
	 * Storage root inside the app's private files directory; revision directories, the current
	 * marker, current.new and stage directories all live directly under it.
	 */
	private static File updateDirectory() throws Exception {
		File root = (File) Class.forName("android.content.Context")
				.getMethod("getFilesDir").invoke(context());
		return new File(root, "trusted-updates-v1");
	}

	private static byte[] readBounded(File file, long maximum) throws Exception {
		try (InputStream input = new FileInputStream(file)) { return readBounded(input, maximum); }
	}

	/**
	 * Buffers a whole stream but throws as soon as the running total would pass maximum, so an
	 * oversized source is rejected before it is fully read; with maximum 1024, a 1500-byte stream
	 * fails on the read that crosses 1024. The long cast keeps the sum from overflowing int.
	 */
	private static byte[] readBounded(InputStream input, long maximum) throws Exception {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int size;
		while ((size = input.read(buffer)) != -1) {
			if (output.size() + (long) size > maximum) throw new IOException("Update size limit");
			output.write(buffer, 0, size);
		}
		return output.toByteArray();
	}

	private static byte[] fetch(String path, long maximum) throws Exception {
		return fetch(path, maximum, 0L, 0L);
	}

	/**
	 * Fetches one path under UPDATE_ORIGIN with 15 second timeouts; any status other than 200
	 * becomes UpdateFailure "http_<code>". With total 0 it reads without reporting; otherwise each
	 * chunk reports completed plus the bytes so far out of total, so a caller can add bytes from
	 * earlier files.
	 */
	private static byte[] fetch(
			String path, long maximum, long completed, long total) throws Exception {
		HttpsURLConnection connection = (HttpsURLConnection) new URL(UPDATE_ORIGIN + path)
				.openConnection();
		// Redirects are not followed, so a 3xx reply fails as http_3xx instead of leading to
		// another host.
		connection.setInstanceFollowRedirects(false);
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		connection.setRequestProperty("Cache-Control", "no-cache");
		// Without transport compression the body bytes are exactly the ones size-checked and
		// hashed against the manifest.
		connection.setRequestProperty("Accept-Encoding", "identity");
		try {
			int code = connection.getResponseCode();
			if (code != HttpsURLConnection.HTTP_OK) throw new UpdateFailure("http_" + code);
			try (InputStream input = connection.getInputStream()) {
				if (total == 0L) return readBounded(input, maximum);
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int size;
				while ((size = input.read(buffer)) != -1) {
					if (output.size() + (long) size > maximum) {
						throw new IOException("Update size limit");
					}
					output.write(buffer, 0, size);
					progress("downloading", completed + output.size(), total);
				}
				return output.toByteArray();
			}
		} finally { connection.disconnect(); }
	}

	/**
	 * Returns the public key of the installed app's signing certificate; flag 64 is
	 * PackageManager.GET_SIGNATURES. An app with other than exactly one signer is refused, and
	 * since this key checks manifests and APK policies, only content signed with the app's own key
	 * is accepted.
	 */
	private static PublicKey signingKey() throws Exception {
		Class<?> contextType = Class.forName("android.content.Context");
		Object current = context();
		Object manager = contextType.getMethod("getPackageManager").invoke(current);
		Object name = contextType.getMethod("getPackageName").invoke(current);
		Object packageInfo = Class.forName("android.content.pm.PackageManager")
				.getMethod("getPackageInfo", String.class, int.class)
				.invoke(manager, name, 64);
		Object signatures = Class.forName("android.content.pm.PackageInfo")
				.getField("signatures").get(packageInfo);
		if (Array.getLength(signatures) != 1) throw new GeneralSecurityException("Update signer count");
		Object signature = Array.get(signatures, 0);
		byte[] encoded = (byte[]) Class.forName("android.content.pm.Signature")
				.getMethod("toByteArray").invoke(signature);
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		return factory.generateCertificate(new ByteArrayInputStream(encoded)).getPublicKey();
	}

	/**
	 * Verifies the signature over the raw bytes before parsing them, then enforces: apkBuild equal
	 * to APK_BUILD, revision above BUNDLED_REVISION, 1 to MAX_FILES entries, each with a unique
	 * path, a lowercase 64-hex SHA-256 and a size from 1 byte to 4 MiB, and a total of at most
	 * MAX_BYTES. A missing or non-numeric field throws NumberFormatException, which updateFailure
	 * reports as "connection".
	 */
	private static Properties manifest(byte[] data, byte[] signature) throws Exception {
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(signingKey());
		verifier.update(data);
		if (!verifier.verify(signature)) throw new GeneralSecurityException("Update signature");
		Properties values = new Properties();
		values.load(new ByteArrayInputStream(data));
		long revision = Long.parseLong(values.getProperty("revision"));
		int count = Integer.parseInt(values.getProperty("files"));
		int apkBuild = Integer.parseInt(values.getProperty("apkBuild"));
		if (apkBuild != APK_BUILD || revision <= BUNDLED_REVISION)
			throw new UpdateFailure("compatibility");
		if (count < 1 || count > MAX_FILES) throw new IOException("Update release compatibility");
		HashSet<String> paths = new HashSet<String>();
		long total = 0;
		for (int i = 0; i < count; i++) {
			String path = values.getProperty("file." + i + ".path");
			String digest = values.getProperty("file." + i + ".sha256");
			long bytes = Long.parseLong(values.getProperty("file." + i + ".size"));
			// Paths must sit under scripts/app/ or res/, use only letters, digits, "_", ".", "/"
			// and "-", hold no ".." or "//", not end in "/", and scripts must end in .lua;
			// "res/ui/a.png" passes while "scripts/app/x.txt" and "res/../x" fail.
			boolean allowed = path != null
					&& (path.matches("(?:scripts/app/|res/)[A-Za-z0-9_./-]+")
					&& !path.contains("..") && !path.contains("//") && !path.endsWith("/")
					&& (!path.startsWith("scripts/") || path.endsWith(".lua")));
			// HashSet.add returns false for a repeated path, so a duplicate declaration is
			// rejected here.
			if (!allowed || !paths.add(path) || digest == null || !digest.matches("[0-9a-f]{64}")
					|| bytes < 1 || bytes > 4L * 1024L * 1024L) {
				throw new IOException("Update file declaration");
			}
			total += bytes;
			if (total > MAX_BYTES) throw new IOException("Update total size");
		}
		return values;
	}

	/**
	 * Lowercase hex, high nibble first, two digits per byte, matching the 64-character form that
	 * manifests declare.
	 */
	private static String digest(byte[] data) throws Exception {
		byte[] value = MessageDigest.getInstance("SHA-256").digest(data);
		StringBuilder text = new StringBuilder(64);
		for (byte item : value) {
			text.append(Character.forDigit((item >>> 4) & 15, 16));
			text.append(Character.forDigit(item & 15, 16));
		}
		return text.toString();
	}

	private static void verifyFiles(File root, Properties values) throws Exception {
		verifyFiles(root, values, false);
	}

	/**
	 * Requires the tree under root to hold exactly the declared files plus manifest.properties and
	 * manifest.sig, inside directories implied by declared paths only, then re-reads every file
	 * bounded by its declared size and compares length and digest. With updateProgress it
	 * publishes "verifying|i|count" after each file.
	 */
	private static void verifyFiles(File root, Properties values, boolean updateProgress) throws Exception {
		int count = Integer.parseInt(values.getProperty("files"));
		HashSet<String> expected = new HashSet<String>();
		HashSet<String> directories = new HashSet<String>();
		expected.add("manifest.properties");
		expected.add("manifest.sig");
		for (int i = 0; i < count; i++) {
			String path = values.getProperty("file." + i + ".path");
			expected.add(path);
			// Records every parent prefix of a path: "res/ui/a.png" adds "res/ui" and then "res".
			for (int slash = path.lastIndexOf('/'); slash > 0; slash = path.lastIndexOf('/', slash - 1))
				directories.add(path.substring(0, slash));
		}
		// Breadth-first walk of the directories, starting at root.
		ArrayDeque<File> pending = new ArrayDeque<File>();
		pending.add(root);
		String rootPrefix = root.getAbsolutePath() + File.separator;
		String canonicalPrefix = root.getCanonicalPath() + File.separator;
		while (!pending.isEmpty()) {
			File[] children = pending.remove().listFiles();
			if (children == null) throw new IOException("Update directory enumeration");
			for (File child : children) {
				String relative =
						child.getAbsolutePath().substring(rootPrefix.length());
				String normalized = relative.replace(File.separatorChar, '/');
				// A child whose canonical path differs from root plus its relative name is a link
				// or resolves elsewhere, and the whole tree is rejected.
				if (!child.getCanonicalPath().equals(canonicalPrefix + relative))
					throw new IOException("Update symbolic path");
				// Only directories that some declared path passes through are entered; any other
				// directory, or any file not still in expected, throws, and removal from expected
				// also catches a second copy.
				if (child.isDirectory() && directories.contains(normalized)) { pending.add(child); continue; }
				if (!child.isFile() || !expected.remove(normalized))
					throw new IOException("Update undeclared file");
			}
		}
		// Whatever is left was declared but never found.
		if (!expected.isEmpty()) throw new IOException("Update missing file");
		for (int i = 0; i < count; i++) {
			long bytes = Long.parseLong(values.getProperty("file." + i + ".size"));
			// The declared size as the read limit makes a longer file fail inside readBounded, and
			// the length check catches a shorter one.
			byte[] data = readBounded(new File(root, values.getProperty("file." + i + ".path")), bytes);
			if (data.length != bytes
					|| !digest(data).equals(values.getProperty("file." + i + ".sha256"))) {
				throw new GeneralSecurityException("Update file integrity");
			}
			if (updateProgress) progress("verifying", i + 1L, count);
		}
	}

	/**
	 * A revision directory whose signed manifest and every file have passed verification, with
	 * that parsed manifest.
	 */
	private static final class InstalledPatch {
		final File directory;
		final Properties properties;
		InstalledPatch(File directory, Properties properties) {
			this.directory = directory;
			this.properties = properties;
		}
	}

	/**
	 * Refuses a revision directory that is itself a link, re-verifies its signed manifest and all
	 * its files, and requires the directory name to equal the manifest revision, so one revision's
	 * files cannot be served under another revision's name.
	 */
	private static InstalledPatch installedPatch(File directory) throws Exception {
		if (!directory.getCanonicalFile().equals(
				new File(directory.getParentFile().getCanonicalFile(), directory.getName())))
			throw new IOException("Update symbolic revision directory");
		Properties values = manifest(
				readBounded(new File(directory, "manifest.properties"), 1024L * 1024L),
				readBounded(new File(directory, "manifest.sig"), 1024L));
		if (!directory.getName().equals(values.getProperty("revision")))
			throw new IOException("Update revision identity");
		verifyFiles(directory, values);
		return new InstalledPatch(directory, values);
	}

	/**
	 * Reads the current marker (at most 32 bytes), requires 1 to 18 ASCII digits, and fully
	 * verifies that revision directory; any failure throws.
	 */
	private static InstalledPatch verifiedPatch() throws Exception {
		File root = updateDirectory();
		String revision = new String(readBounded(new File(root, "current"), 32),
				StandardCharsets.US_ASCII);
		if (!revision.matches("[0-9]{1,18}")) throw new IOException("Update revision marker");
		return installedPatch(new File(root, revision));
	}

	/**
	 * Gives the active patch directory with a trailing slash, or "" when there is none or it fails
	 * verification so the caller keeps bundled content. Each call re-hashes every patch file.
	 */
	public static synchronized String getVerifiedPatchRoot() {
		try { return verifiedPatch().directory.getAbsolutePath() + "/"; }
		catch (Exception ignored) { return ""; }
	}

	/**
	 * Creates missing parents, writes the data and syncs the descriptor, so the bytes are on disk
	 * before a later rename relies on them.
	 */
	private static void write(File target, byte[] data) throws Exception {
		File parent = target.getParentFile();
		if (!parent.isDirectory() && !parent.mkdirs()) throw new IOException("Update directory creation");
		try (FileOutputStream output = new FileOutputStream(target)) {
			output.write(data);
			output.getFD().sync();
		}
	}

	/**
	 * Deletes an entry and, for a real directory, its contents first. If canonical paths cannot be
	 * read, descent is skipped and only the entry itself is deleted; failures only print, so
	 * cleanup never aborts an update.
	 */
	private static void removePatchTree(File entry) {
		try {
			File parent = entry.getParentFile();
			// Symbolic links are removed themselves, never followed.
			if (entry.getCanonicalFile().equals(
					new File(parent.getCanonicalFile(), entry.getName()))) {
				File[] children = entry.listFiles();
				if (children != null) for (File child : children) removePatchTree(child);
			}
		} catch (IOException ignored) {
		}
		if (!entry.delete() && entry.exists()) System.out.println("[UPDATE] cleanup pending");
	}

	/**
	 * Removes every client-N.apk.part and each client-N.apk whose N is at or below installedBuild;
	 * with build 968 installed, client-968.apk is deleted and client-969.apk kept. In the update
	 * root it removes stage directories, leftover .zip files of the matched form and a stray
	 * current.new, leaving revision directories and current alone.
	 */
	static void cleanDownloadedArtifacts(File updateRoot, File apkRoot, int installedBuild) {
		File[] apkFiles = apkRoot.listFiles();
		if (apkFiles != null) {
			for (File apkFile : apkFiles) {
				Matcher matcher = Pattern
						.compile("client-([0-9]{1,9})[.]apk([.]part)?").matcher(apkFile.getName());
				if (matcher.matches() && apkFile.isFile()
						&& (matcher.group(2) != null
						|| Integer.parseInt(matcher.group(1)) <= installedBuild))
					removePatchTree(apkFile);
			}
		}
		File[] updateFiles = updateRoot.listFiles();
		if (updateFiles == null) return;
		for (File item : updateFiles) {
			String name = item.getName();
			// Stage names are ".stage-<revision>-<nanoTime>"; the optional second minus admits a
			// negative nanoTime value.
			if (name.matches("[.]stage-[0-9]+--?[0-9]+")
					|| name.matches("[.]trusted--?[0-9]+[.]zip")
					|| name.equals("current.new"))
				removePatchTree(item);
		}
	}

	/**
	 * Uses the installed versionCode as the threshold for discarding downloaded APKs.
	 */
	private static void cleanAfterUpdate() throws Exception {
		Context context = (Context) context();
		PackageInfo current = context.getPackageManager()
				.getPackageInfo(context.getPackageName(), 0);
		cleanDownloadedArtifacts(updateDirectory(),
				new File(context.getFilesDir(), "apk-updates"), current.versionCode);
	}

	/**
	 * Keeps the active revision plus one fallback and deletes every other numeric revision
	 * directory, including ones above active. With no fallback given it keeps the highest lower
	 * revision that still verifies: active 120 with 118 and a corrupt 119 keeps 118 and removes
	 * 119.
	 */
	private static void prunePatchDirectories(File active, File retainedPrevious) {
		File[] revisions = active.getParentFile().listFiles(file ->
				file.isDirectory() && file.getName().matches("[0-9]{1,18}"));
		if (revisions == null) return;
		if (retainedPrevious == null) {
			long activeRevision = Long.parseLong(active.getName());
			Arrays.sort(revisions, (left, right) ->
					Long.compare(Long.parseLong(right.getName()), Long.parseLong(left.getName())));
			for (File candidate : revisions) {
				if (Long.parseLong(candidate.getName()) >= activeRevision) continue;
				try { retainedPrevious = installedPatch(candidate).directory; break; }
				catch (Exception ignored) { }
			}
		}
		for (File revision : revisions) {
			if (revision.equals(active) || revision.equals(retainedPrevious)) continue;
			removePatchTree(revision);
		}
	}

	/**
	 * Reads a file packed in the APK assets under trusted-release/, with the same size bound as a
	 * download.
	 */
	private static byte[] apkResource(String path, long maximum) throws Exception {
		try (InputStream input = ((Context) context()).getAssets().open("trusted-release/" + path)) {
			return readBounded(input, maximum);
		}
	}

	/**
	 * Fetches and verifies the remote manifest and takes the local revision from the verified
	 * patch, else BUNDLED_REVISION. It then installs the bundled-asset revision directly and
	 * returns null, returns null when already current, or returns a PendingUpdate with the full
	 * size and, when a patch is installed, a TrustedPatchDelta plan.
	 */
	private static PendingUpdate checkPatch() throws Exception {
		byte[] latestData = fetch("manifest.properties", 1L << 20);
		byte[] latestSignature = fetch("manifest.sig", 1024L);
		Properties latest = manifest(latestData, latestSignature);
		long remoteRevision = Long.parseLong(latest.getProperty("revision"));
		InstalledPatch installed = null;
		long localRevision;
		try {
			installed = verifiedPatch();
			localRevision = Long.parseLong(installed.directory.getName());
		} catch (Exception ignored) {
			// No verified patch installed; fall back to the bundled revision.
			localRevision = BUNDLED_REVISION;
		}
		// Local below the asset revision and remote not above it means the packed assets are
		// installed without any download; if remote equals the asset revision, its manifest must
		// match the packed one exactly.
		if (localRevision < APK_RESOURCE_REVISION && remoteRevision <= APK_RESOURCE_REVISION) {
			byte[] data = apkResource("manifest.properties", 1L << 20);
			byte[] signature = apkResource("manifest.sig", 1024L);
			Properties values = manifest(data, signature);
			if (Long.parseLong(values.getProperty("revision")) != APK_RESOURCE_REVISION
					|| (remoteRevision == APK_RESOURCE_REVISION && !latest.equals(values))) {
				throw new UpdateFailure("compatibility");
			}
			// This runs downloadPatch on the checking worker itself; its "ready" result is dropped
			// and the worker then reports current.
			downloadPatch(new PendingUpdate(data, signature, values, APK_RESOURCE_REVISION,
					0L, installed, null));
			return null;
		}
		// Remote not newer: nothing is fetched and only older revision directories are tidied.
		if (remoteRevision <= localRevision) {
			if (installed != null) prunePatchDirectories(installed.directory, null);
			return null;
		}
		int count = Integer.parseInt(latest.getProperty("files"));
		long download = 0L;
		// Sum of declared sizes, the full download size; PendingUpdate replaces it with the
		// delta's own figure when a plan exists.
		for (int i = 0; i < count; i++)
			download += Long.parseLong(latest.getProperty("file." + i + ".size"));
		TrustedPatchDelta delta = installed == null ? null
				: TrustedPatchDelta.plan(installed.directory, installed.properties, latest);
		return new PendingUpdate(latestData, latestSignature, latest, remoteRevision,
				download, installed, delta);
	}

	/**
	 * Fills stage from one of three sources: APK assets for APK_RESOURCE_REVISION, the delta plan
	 * fetching through fetch, or the full archive. It then writes the signed manifest pair beside
	 * the files and verifies the whole tree, so whichever source was used, only a tree matching
	 * the manifest gets past this method.
	 */
	private static void stagePatch(PendingUpdate update, File stage, boolean delta)
			throws Exception {
		if (update.revision == APK_RESOURCE_REVISION) {
			int count = Integer.parseInt(update.properties.getProperty("files"));
			for (int i = 0; i < count; i++) {
				String key = "file." + i + ".";
				String path = update.properties.getProperty(key + "path");
				long bytes = Long.parseLong(update.properties.getProperty(key + "size"));
				// Each asset read is limited to the size its manifest entry declares.
				write(new File(stage, path), apkResource(path, bytes));
			}
		} else {
			if (delta) {
				update.delta.stage(stage, update.properties,
						Cocos2dxLuaJavaBridge::fetch);
			} else {
				// Total 0 marks a download whose byte count is not reported yet.
				progress("downloading", 0L, 0L);
				TrustedPatchArchive.download(UPDATE_ORIGIN, update.revision, update.properties,
						update.data, update.signature, stage);
			}
		}
		progress("verifying", 0L, Integer.parseInt(update.properties.getProperty("files")));
		write(new File(stage, "manifest.properties"), update.data);
		write(new File(stage, "manifest.sig"), update.signature);
		verifyFiles(stage, update.properties, true);
	}

	/**
	 * Stages the patch, then installs it: stage renamed to the revision directory, current.new
	 * written and renamed over current, old revisions pruned and leftovers cleaned. The finally
	 * removes the stage whether or not the rename consumed it.
	 */
	private static String downloadPatch(PendingUpdate update) throws Exception {
		long revision = update.revision;
		File root = updateDirectory();
		// The nanoTime suffix gives every attempt its own stage directory.
		File stage = new File(root, ".stage-" + revision + "-" + System.nanoTime());
		File previous = update.installed == null ? null : update.installed.directory;
		try {
			if (update.delta == null) stagePatch(update, stage, false);
			else {
				try {
					stagePatch(update, stage, true);
				} catch (IOException | GeneralSecurityException | UpdateFailure error) {
					removePatchTree(stage);
					if (stage.exists()) throw error;
					// With the delta abandoned, previous is cleared so pruning picks its own
					// fallback among revisions that still verify.
					previous = null;
					System.out.println("[UPDATE] delta unavailable; using full archive");
					stagePatch(update, stage, false);
				}
			}
			progress("installing", 0L, 3L);
			File revisionDirectory = new File(root, Long.toString(revision));
			if (revisionDirectory.exists()) {
				// An existing revision directory is kept only if it verifies against this manifest.
				boolean matches = true;
				try {
					if (!installedPatch(revisionDirectory).properties.equals(update.properties))
						throw new IOException("Update installed manifest differs");
				} catch (Exception ex) {
					removePatchTree(revisionDirectory);
					matches = false;
				}
				// When the existing directory failed or differed it has been removed and the stage
				// moves in; when it matched, the stage stays for the finally to delete.
				if (!matches && !stage.renameTo(revisionDirectory))
					throw new IOException("Update repaired install move");
			} else if (!stage.renameTo(revisionDirectory))
				throw new IOException("Update install move");
			progress("installing", 1L, 3L);
			// The number is written and synced under a separate name and then renamed over
			// current, so current is not left partly written.
			File pending = new File(root, "current.new");
			write(pending, Long.toString(revision).getBytes(StandardCharsets.US_ASCII));
			progress("installing", 2L, 3L);
			if (!pending.renameTo(new File(root, "current")))
				throw new IOException("Update activation marker");
			progress("installing", 3L, 3L);
			// Pruning happens only after the new marker is in place.
			prunePatchDirectories(revisionDirectory, previous);
			cleanAfterUpdate();
		} finally {
			removePatchTree(stage);
		}
		return "ready";
	}

	/**
	 * Starts a check only when no worker runs and no patch awaits; once the state is current or
	 * ready, calls do nothing, while an error state allows a new check.
	 */
	public static void checkTrustedUpdate() {
		synchronized (UPDATE_LOCK) {
			if (updateWorkerRunning || pendingUpdate != null || updateState.startsWith("current|")
					|| updateState.startsWith("ready|")) return;
			updateWorkerRunning = true;
			progress("checking", 0, 0);
		}
		// Called outside the lock; the flag already set above keeps other entry points out.
		startUpdateWorker(null);
	}

	/**
	 * Takes the pending patch only while the state still reads available, clearing pendingUpdate
	 * so the same patch cannot start twice, and seeds progress with its expected byte count.
	 */
	public static void startTrustedUpdate() {
		final PendingUpdate update;
		synchronized (UPDATE_LOCK) {
			if (updateWorkerRunning || pendingUpdate == null
					|| !updateState.startsWith("available|")) return;
			update = pendingUpdate;
			pendingUpdate = null;
			updateWorkerRunning = true;
			progress("downloading", 0, update.downloadBytes);
		}
		startUpdateWorker(update);
	}

	/**
	 * Maps an exception to a reason: UpdateFailure's own code, then dns, timeout and tls, then any
	 * signature or digest failure as integrity, else connection. It also drops all pending work
	 * and clears the worker flag, so a new check can begin.
	 */
	private static void updateFailure(Exception error) {
		String reason;
		if (error instanceof UpdateFailure) reason = ((UpdateFailure) error).reason;
		else if (error instanceof UnknownHostException) reason = "dns";
		else if (error instanceof SocketTimeoutException) reason = "timeout";
		else if (error instanceof SSLException) reason = "tls";
		else if (error instanceof GeneralSecurityException) reason = "integrity";
		else reason = "connection";
		synchronized (UPDATE_LOCK) {
			pendingUpdate = null;
			pendingApk = null;
			verifiedApk = null;
			updateWorkerRunning = false;
			updateState = "error|" + reason + "|0";
		}
		System.out.println("[UPDATE] error " + reason + " " + error.getClass().getSimpleName());
	}

	/**
	 * With selected null the new thread checks the APK policy first, and a required APK ends the
	 * check without looking at patches; otherwise it installs the selected patch. Results and the
	 * flag reset are published under UPDATE_LOCK, and failures, including failure to start the
	 * thread, go to updateFailure.
	 */
	private static void startUpdateWorker(final PendingUpdate selected) {
		try {
			new Thread(new Runnable() {
				@Override public void run() {
					try {
						if (selected == null) {
							PendingApk app = checkApkUpdate();
							if (app != null) {
								synchronized (UPDATE_LOCK) {
									pendingApk = app;
									updateWorkerRunning = false;
									progress("apkavailable", app.build, app.bytes);
								}
								return;
							}
							PendingUpdate update = checkPatch();
							// When nothing is pending, leftovers are cleaned before current is
							// reported.
							if (update == null) cleanAfterUpdate();
							synchronized (UPDATE_LOCK) {
								pendingUpdate = update;
								updateWorkerRunning = false;
								if (update == null) progress("current", 0, 0);
								else progress("available", update.revision, update.downloadBytes);
							}
							System.out.println("[UPDATE] " + (update == null ? "current" : "available"));
						} else {
							String state = downloadPatch(selected);
							synchronized (UPDATE_LOCK) {
								updateWorkerRunning = false;
								progress(state, 0, 0);
							}
							System.out.println("[UPDATE] " + state);
						}
					} catch (Exception error) { updateFailure(error); }
				}
			}, "trusted-game-update").start();
		} catch (Exception error) { updateFailure(error); }
	}

	/**
	 * Fetches the signed APK policy, verifies it with the app key, validates its fields and
	 * returns a PendingApk only when the installed versionCode is below minApkBuild. With 968
	 * installed, min 970 and latest 975 it returns build 975; with 970 installed it returns null
	 * even though 975 is newer.
	 */
	private static PendingApk checkApkUpdate() throws Exception {
		byte[] data = fetch("apk.properties", 16L * 1024L);
		byte[] signature = fetch("apk.sig", 8L * 1024L);
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(signingKey());
		verifier.update(data);
		if (!verifier.verify(signature)) throw new GeneralSecurityException("APK policy signature");
		Properties values = new Properties();
		values.load(new ByteArrayInputStream(data));
		int minimum = Integer.parseInt(values.getProperty("minApkBuild"));
		int latest = Integer.parseInt(values.getProperty("latestApkBuild"));
		long bytes = Long.parseLong(values.getProperty("bytes"));
		String path = values.getProperty("path");
		String digest = values.getProperty("sha256");
		String name = values.getProperty("packageName");
		Context context = (Context) context();
		// Size 1 byte to 512 MiB, package name equal to this app's, path shaped
		// apks/<digits>/<name>.apk, digest 64 lowercase hex.
		if (minimum <= 0 || latest < minimum || bytes <= 0 || bytes > 512L * 1024L * 1024L
				|| !context.getPackageName().equals(name) || path == null
				|| !path.matches("apks/[0-9]+/[A-Za-z0-9_.-]+[.]apk") || digest == null
				|| !digest.matches("[0-9a-f]{64}")) {
			throw new GeneralSecurityException("APK policy fields");
		}
		PackageInfo current = context.getPackageManager().getPackageInfo(name, 0);
		return current.versionCode >= minimum ? null
				: new PendingApk(latest, path, bytes, digest, name);
	}

	/**
	 * Streams the APK into client-<build>.apk.part while counting and hashing, then requires exact
	 * size and digest and an archive with the announced package and build, newer than installed
	 * and signed by the same single certificate, before renaming it to client-<build>.apk and
	 * opening the installer.
	 */
	public static void startApkUpdate() {
		final PendingApk selected;
		synchronized (UPDATE_LOCK) {
			if (updateWorkerRunning || pendingApk == null
					|| !updateState.startsWith("apkavailable|")) return;
			selected = pendingApk;
			updateWorkerRunning = true;
			verifiedApk = null;
			progress("apkdownloading", 0, selected.bytes);
		}
		new Thread(new Runnable() {
			@Override public void run() {
				File target = null;
				try {
					Context context = (Context) context();
					File directory = new File(context.getFilesDir(), "apk-updates");
					if (!directory.isDirectory() && !directory.mkdirs())
						throw new IOException("APK directory");
					// The .part name matches cleanDownloadedArtifacts' pattern, so an interrupted
					// file is removed by a later cleanup.
					target = new File(directory, "client-" + selected.build + ".apk.part");
					MessageDigest digest = MessageDigest.getInstance("SHA-256");
					HttpsURLConnection connection = (HttpsURLConnection) new URL(
							UPDATE_ORIGIN + selected.path).openConnection();
					connection.setInstanceFollowRedirects(false);
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(30000);
					connection.setRequestProperty("Cache-Control", "no-cache");
					try {
						if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK)
							throw new UpdateFailure("http_" + connection.getResponseCode());
						long received = 0;
						try (InputStream input = connection.getInputStream();
							 FileOutputStream output = new FileOutputStream(target)) {
							byte[] buffer = new byte[64 * 1024];
							int count;
							while ((count = input.read(buffer)) != -1) {
								received += count;
								// Stops as soon as the server sends more than the policy declared.
								if (received > selected.bytes) throw new IOException("APK size");
								output.write(buffer, 0, count);
								digest.update(buffer, 0, count);
								progress("apkdownloading", received, selected.bytes);
							}
							output.getFD().sync();
						}
						progress("apkverifying", received, selected.bytes);
						StringBuilder actualDigest = new StringBuilder();
						for (byte item : digest.digest())
							actualDigest.append(String.format(Locale.US, "%02x", item & 255));
						// A short body fails here, since received must equal the declared size
						// exactly.
						if (received != selected.bytes || !selected.sha256.equals(actualDigest.toString()))
							throw new GeneralSecurityException("APK payload integrity");
					} finally { connection.disconnect(); }
					PackageManager manager = context.getPackageManager();
					PackageInfo archive = manager.getPackageArchiveInfo(
							target.getAbsolutePath(), PackageManager.GET_SIGNATURES);
					PackageInfo current = manager.getPackageInfo(
							context.getPackageName(), PackageManager.GET_SIGNATURES);
					if (archive == null || !selected.packageName.equals(archive.packageName)
							|| archive.versionCode != selected.build
							|| archive.versionCode <= current.versionCode
							|| archive.signatures == null || archive.signatures.length != 1
							|| current.signatures == null || current.signatures.length != 1
							|| !Arrays.equals(archive.signatures[0].toByteArray(),
							current.signatures[0].toByteArray())) {
						throw new GeneralSecurityException("APK identity");
					}
					File published = new File(directory, "client-" + selected.build + ".apk");
					// Any earlier file for the same build is replaced.
					if (published.exists() && !published.delete())
						throw new IOException("Previous APK file");
					if (!target.renameTo(published)) throw new IOException("APK publication");
					// Clearing target keeps the finally from deleting the published file.
					target = null;
					synchronized (UPDATE_LOCK) {
						verifiedApk = published;
						updateWorkerRunning = false;
						progress("apkinstall", selected.build, selected.bytes);
					}
					// The worker flag is already cleared, and verifiedApk stays set, so
					// installApkUpdate can be called again later for the same file.
					installApkUpdate();
				} catch (Exception error) { updateFailure(error); }
				finally { if (target != null && target.exists()) target.delete(); }
			}
		}, "trusted-apk-update").start();
	}

	/** Opens the system package installer for the verified APK, asking for install permission first where required. */
	public static void installApkUpdate() {
		// The verified file is read under the lock; the installer or settings screen is opened on
		// the activity's UI thread.
		try {
			final Activity activity = (Activity) context();
			final File file;
			synchronized (UPDATE_LOCK) { file = verifiedApk; }
			if (file == null || !file.isFile()) throw new IOException("Verified APK required");
			activity.runOnUiThread(new Runnable() {
				@Override public void run() {
					try {
						// On API 26 and above without permission to request installs, the user is
						// sent to this package's unknown-sources settings and the method stops;
						// the install has to be started again afterwards.
						if (Build.VERSION.SDK_INT >= 26
								&& !activity.getPackageManager().canRequestPackageInstalls()) {
							progress("apkpermission", 0, 0);
							Intent settings = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES",
									Uri.parse("package:" + activity.getPackageName()));
							activity.startActivity(settings);
							return;
						}
						Uri data;
						if (Build.VERSION.SDK_INT >= 24) {
							Class<?> providerType = Class.forName(
									"com.dorvenor.plugin.simo.easypermissions.v4.content.FileProvider");
							Object authority = activity.getPackageName() + ".jyFileProvider";
							data = (Uri) providerType.getMethod("getUriForFile", Context.class,
									String.class, File.class).invoke(null, activity, authority, file);
						} else {
							data = Uri.fromFile(file);
						}
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setDataAndType(data, "application/vnd.android.package-archive");
						// Lets the installer read the content URI.
						install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						progress("apkinstall", 0, 0);
						activity.startActivity(install);
					} catch (Exception error) { updateFailure(error); }
				}
			});
		} catch (Exception error) { updateFailure(error); }
	}

	/** Starts a bounded HTTPS request on a worker thread; returns its id, or -1 if rejected. */
	public static int startRealmRequest(String endpoint, String method, String bodyBase64) {
		// Only the three endpoints and GET or POST pass; base64 text over 1,400,000 characters is
		// refused before decoding. The decoded body limit of 1 MiB corresponds to 1,398,104
		// characters without line breaks.
		if ((!"servers".equals(endpoint) && !"visible".equals(endpoint)
				&& !"account.do".equals(endpoint))
				|| (!"GET".equals(method) && !"POST".equals(method))
				|| bodyBase64 == null || bodyBase64.length() > 1400000) return -1;
		final RealmHttpRequest pending = new RealmHttpRequest();
		int identifier;
		synchronized (REALM_HTTP_LOCK) {
			// Finished but unread requests still count toward the eight, so callers must read
			// results to free slots.
			if (realmRequests.size() >= 8) return -1;
			if (realmRequestSequence == Integer.MAX_VALUE) realmRequestSequence = 0;
			identifier = realmRequestSequence + 1;
			realmRequestSequence = identifier;
			realmRequests.put(identifier, pending);
		}
		new Thread(new Runnable() {
			@Override public void run() {
				HttpsURLConnection connection = null;
				try {
					// Decoding runs on the worker; a malformed string throws and ends as
					// "error|0|connection".
					byte[] body = Base64.decode(bodyBase64, Base64.DEFAULT);
					if (body.length > 1024 * 1024) throw new IOException("Realm body size");
					connection = (HttpsURLConnection) SparkRoute.openConnection(new URL(
							"https://gateway.example:20824/spark/game-realms/v1/" + endpoint));
					connection.setInstanceFollowRedirects(false);
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(30000);
					connection.setRequestMethod(method);
					connection.setRequestProperty("Cache-Control", "no-cache");
					connection.setRequestProperty("User-Agent", "GameClient/1.0");
					// account.do carries a binary body; the other endpoints are sent as JSON.
					connection.setRequestProperty("Content-Type",
							"account.do".equals(endpoint) ? "application/octet-stream" : "application/json");
					if ("POST".equals(method)) {
						connection.setDoOutput(true);
						// Fixed-length streaming sends a Content-Length of exactly the decoded
						// body size.
						connection.setFixedLengthStreamingMode(body.length);
						try (OutputStream output = connection.getOutputStream()) {
							output.write(body);
						}
					}
					int code = connection.getResponseCode();
					// From status 400 the error stream is read, so the caller still receives the
					// server's body; a null stream leaves the body empty.
					InputStream input = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
					byte[] response = new byte[0];
					if (input != null) {
						try (InputStream source = input) { response = readBounded(source, 1024 * 1024); }
					}
					// A 200 reply with body "ok" gives "ready|200|b2s=".
					pending.state = "ready|" + code + "|" + Base64.encodeToString(response, Base64.NO_WRAP);
				} catch (Exception error) {
					pending.state = "error|0|" + (error instanceof SSLException ? "tls" : "connection");
				} finally {
					if (connection != null) connection.disconnect();
				}
			}
		}, "realm-https").start();
		return identifier;
	}

	/** Returns a request's state and forgets the request once it has finished. */
	public static String getRealmRequestResult(int identifier) {
		// Unknown or already read ids give "error|0|expired"; a finished state is returned once
		// and removed, while a waiting request stays in the map.
		synchronized (REALM_HTTP_LOCK) {
			RealmHttpRequest pending = realmRequests.get(identifier);
			if (pending == null) return "error|0|expired";
			String state = pending.state;
			if (!state.startsWith("waiting|")) realmRequests.remove(identifier);
			return state;
		}
	}

    /**
     * Implemented in native code; both take a Lua function id.
     */
    public static native int retainLuaFunction(int nFuncId);
    public static native int releaseLuaFunction(int nFuncId);
    /**
     * 这里是要支持C++调用Lua，Java调用Lua而增加。 C++ 主要通过这个函数来调用 lua。
     *
     * @param luaFunctionId
     *            这个是函数 Id，LUA 与 C++ 通信使用的 Id。这个 Id 作为 Java 调用 Lua 的接口一起传进来，在执行完前面的 Java
     *            操作后，调用 Lua，在 Lua 中利用这个 Id 执行之后的操作。
     * @param value
     *            给 Lua 函数的回调参数，是String类型，可以将要传到Lua中去的参数通过JSON转换成String。
     */
    public static native int callLuaFunctionWithString(int luaFunctionId, String value);

    /**
     * 这里是要支持Java调用Lua需求而增加，而且Java参数是个字符串。
     *
     * @param functionName
     *            这个是函数名称，要调用 LUA 绑定过的函数名称。前提是在 LUA 中有定义这个函数。
     * @param value
     *            给 Lua 函数的回调参数，是String类型，可以将要传到Lua中去的参数通过JSON转换成String。
     */
    public static native int callLuaGlobalFunctionWithString(String functionName, String value);
}
