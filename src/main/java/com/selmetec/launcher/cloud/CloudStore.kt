/*
 * Persists cloud source configurations and mounted albums as two JSON lists in a private
 * SharedPreferences file. Each write reads the whole list, changes it in memory and stores the
 * full list again with apply(), which writes to disk asynchronously. Reads return an empty list
 * when nothing is stored or the JSON cannot be parsed. Deleting a source also removes its mounted
 * albums.
 */
package com.selmetec.launcher.cloud

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class CloudStore(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("selmetec_cloud", Context.MODE_PRIVATE)
    private val gson = Gson()

    // Sources
    fun getSources(): List<CloudSourceConfig> {
        val json = prefs.getString(KEY_SOURCES, null) ?: return emptyList()
        return try {
            // Stored JSON that is null or malformed yields an empty list, so the next save
            // replaces the unreadable value.
            gson.fromJson(json, object : TypeToken<List<CloudSourceConfig>>() {}.type) ?: emptyList()
        } catch (e: Exception) { emptyList() }
    }

    fun saveSource(config: CloudSourceConfig) {
        val list = getSources().toMutableList()
        val idx = list.indexOfFirst { it.id == config.id }
        // Upsert by id: a matching entry is replaced at its position, otherwise the config is
        // appended.
        if (idx >= 0) list[idx] = config else list.add(config)
        prefs.edit().putString(KEY_SOURCES, gson.toJson(list)).apply()
    }

    fun deleteSource(sourceId: String) {
        val list = getSources().filterNot { it.id == sourceId }
        prefs.edit().putString(KEY_SOURCES, gson.toJson(list)).apply()
        // Also remove mounted albums for this source
        val albums = getMountedAlbums().filterNot { it.sourceId == sourceId }
        prefs.edit().putString(KEY_MOUNTED, gson.toJson(albums)).apply()
    }

    fun getSourceById(sourceId: String): CloudSourceConfig? =
        getSources().firstOrNull { it.id == sourceId }

    // Mounted albums
    fun getMountedAlbums(): List<MountedCloudAlbum> {
        val json = prefs.getString(KEY_MOUNTED, null) ?: return emptyList()
        return try {
            gson.fromJson(json, object : TypeToken<List<MountedCloudAlbum>>() {}.type) ?: emptyList()
        } catch (e: Exception) { emptyList() }
    }

    fun saveMountedAlbum(album: MountedCloudAlbum) {
        val list = getMountedAlbums().toMutableList()
        // Albums match on sourceId plus remoteFolderId, not id, so remounting a folder replaces
        // the entry and its id.
        val idx = list.indexOfFirst { it.sourceId == album.sourceId && it.remoteFolderId == album.remoteFolderId }
        if (idx >= 0) list[idx] = album else list.add(album)
        prefs.edit().putString(KEY_MOUNTED, gson.toJson(list)).apply()
    }

    fun removeMountedAlbum(albumId: String) {
        val list = getMountedAlbums().filterNot { it.id == albumId }
        prefs.edit().putString(KEY_MOUNTED, gson.toJson(list)).apply()
    }

    companion object {
        private const val KEY_SOURCES = "sources_json"
        private const val KEY_MOUNTED = "mounted_albums_json"
    }
}
