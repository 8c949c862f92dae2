/*
 * Specializes the contract list-file plugin for convert rules: its file utility is built with type
 * ctcr, and its Git rule type is botp_cr.
 */
package kd.bos.devportal.plugin.ctbotp;

/**
 * 合同转换导入规则插件
 */
public class CtCRListFilePlugin extends CtBOTPListFilePlugin{
    @Override
    protected CtBOTPFileUtil createFileUtil(){return new CtBOTPFileUtil("ctcr");}

    @Override
    protected String getBotpTypeForGit() {
        return "botp_cr";
    }
}
