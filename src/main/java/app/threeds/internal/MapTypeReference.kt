package app.threeds.internal

import com.fasterxml.jackson.core.type.TypeReference

/** The type Jackson reads a JSON object into: Map<String, Any>. */
internal class MapTypeReference : TypeReference<Map<String, Any>>()
