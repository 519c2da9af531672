// Stand-in for the analytics kit analytics.AnalyticsKit: started through kits.Kits, it records and
// sends no events anywhere.
package analytics

import kits.Kit

class AnalyticsKit : Kit()
