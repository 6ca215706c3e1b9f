trigger AccountTrigger on Account (before insert, before update) {
    for (Account a : Trigger.new) {
        if (a.AnnualRevenue == null) {
            a.AnnualRevenue = 0;
        }
        System.debug(a.Name);
    }
}
