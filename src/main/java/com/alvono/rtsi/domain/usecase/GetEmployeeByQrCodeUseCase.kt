/*
 * Looks up an employee by scanned QR code text and hands back the repository's nullable result
 * unchanged.
 */
package com.alvono.rtsi.domain.usecase

import com.alvono.rtsi.domain.model.Employee
import com.alvono.rtsi.domain.repository.EmployeeRepository
import javax.inject.Inject

class GetEmployeeByQrCodeUseCase @Inject constructor(
    private val repository: EmployeeRepository
) {
    suspend operator fun invoke(qrCode: String): Employee? {
        return repository.getEmployeeByQrCode(qrCode)
    }
}
