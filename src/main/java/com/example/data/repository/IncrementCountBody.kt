package com.example.data.repository

internal suspend fun TasbeehRepository.incrementCountBody(currentCount: Int, id: Long): Int {
    val updatedCount = currentCount + 1
    // Update total count by +1 as well
    dao.updateCount(id, updatedCount, 1L)
    return updatedCount
}
