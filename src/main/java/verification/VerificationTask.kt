package verification

/** The verification of a payment, shown in its dialog. */
class VerificationTask(@JvmField val dialog: VerificationDialog)
