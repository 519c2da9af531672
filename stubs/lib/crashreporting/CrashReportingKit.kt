// Stand-in for the crash reporting kit crashreporting.CrashReportingKit: started through kits.Kits,
// it sends no crash reports anywhere (uncaught exceptions go to the default handler as before).
package crashreporting

import kits.Kit

class CrashReportingKit : Kit()
