/*
 * Moves contract BOTP rule metadata between the metadata store and files: export writes each
 * rule's deploy files under a "metadata" folder, zips that folder and cleans up; import deploys
 * files from an unzipped package or from a zip held in the temp-file cache; check-in validates the
 * rules, opens an SVN login form, then checks out, writes the files into the working copy and
 * commits them. The instance's ruleType picks the file suffixes and the design metadata class.
 * Results and failures go back through a caller-supplied JSONObject, and most methods stop as soon
 * as that object holds the "error" key. uploadRule alone reports under "ERROR" and "SUCCESS"
 * instead.
 */
package kd.bos.devportal.plugin.ctbotp;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.tempfile.TempFileCacheDownloadable;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.devportal.common.hosting.SVNUtil;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.balance.DesignBalanceRuleMeta;
import kd.bos.metadata.balance.DesignBalanceRuleMetaL;
import kd.bos.metadata.botp.DesignConvertRuleMeta;
import kd.bos.metadata.botp.DesignWriteBackRuleMeta;
import kd.bos.metadata.ctbotp.CtMetadataDao;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.deploy.DeployFile;

public class CtBOTPFileUtil {
    private static final Log logger = LogFactory.getLog(kd.bos.devportal.plugin.ctbotp.CtBOTPFileUtil.class);
    private static final String SUBPATH_METADATA = "metadata";
    /**
     * The constructor's ruleType is compared against these codes and also used as the file suffix,
     * so for "ctcr" a rule file ends in ".ctcr" and its language file in ".ctcrx".
     */
    public static final String Type_ConvertRule = "ctcr";
    public static final String Type_WriteBackRule = "wb";
    public static final String Type_BalanceUpdateRule = "bur";
    /**
     * Failure is signalled by the mere presence of this key; callers test get(KEY_ERROR) != null,
     * not the stored message.
     */
    private static final String KEY_ERROR = "error";
    private static final String BOS_CTBOTP_FORMPLUGIN = "bos-ctbotp-formplugin";

    /**
     * Set once in the constructor; every import, export and check-in path reads it to choose
     * suffixes and metadata classes.
     */
    private String ruleType;
    private MainEntityType targetMainEntityType;
    private MainEntityType sourceMainEntityType;


    public CtBOTPFileUtil(String ruleType) {
        this.ruleType = ruleType;
    }

    /**
     * Opens the "botp_exportpath" form modally so the user can choose where exportRule writes.
     */
    public FormShowParameter buildExportShowParameter() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_exportpath");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        return showParameter;
    }

    @SuppressWarnings("unchecked")
    public String exportRule(String exportPath, String[] ruleIds, JSONObject exportResult) {
        List<String> exportFiles = new ArrayList<>();

        exportRulesFile(exportPath, ruleIds, exportFiles, exportResult);
        if ((exportResult.get(KEY_ERROR)) != null) {
            return "";
        }

        // The archive is named after the first id only, so ruleIds must hold at least one element.
        zipFiles(ruleIds[0], exportPath);

        AppUtils.deleteFiles(exportPath);

        exportResult.put("success", ResManager.loadKDString("导出成功。", "CtBOTPFileUtil_19", BOS_CTBOTP_FORMPLUGIN, new Object[0]));

        File zipFile = new File(DevportalUtil.checkFilePath(exportPath + File.separator + ruleIds[0] + ".zip"));
        if (zipFile.exists()) {
            return zipFile.getPath();
        } else {
            return  "";
        }
    }

    /**
     * Opens the "ctbotp_importfile" form modally so the user can pick a package for importRule.
     */
    public FormShowParameter buildImportShowParameter() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("ctbotp_importfile");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        return showParameter;
    }

    /**
     * Expects the zip to contain a metadata folder, else sets KEY_ERROR; every file there ending in
     * the rule suffix or the language suffix (suffix plus "x") is deployed.
     */
    public boolean importRule(String zipFileName, JSONObject importResult) {
        // unZipSingleFile returns the extraction directory and reports its own failures by putting
        // the error key into importResult, which is checked right after.
        String localPath = DevportalUtil.unZipSingleFile(zipFileName, importResult);
        if ((importResult.get(KEY_ERROR)) != null) {
            return false;
        }
        String xmlFileSuffix = "." + ruleType;
        String langFileSuffix = "." + ruleType + "x";
        String metadataFilePath = localPath + File.separator + SUBPATH_METADATA;
        String checkMetadataFilePath = DevportalUtil.checkFilePath(metadataFilePath);
        File metadataFile = new File(checkMetadataFilePath);
        // File.list() returns null when the path is missing or not a directory, which here means
        // the package has no metadata folder.
        String[] metadataFileList = metadataFile.list();
        if (metadataFileList == null) {
            AppUtils.deleteFiles(localPath);
            importResult.put(KEY_ERROR, ResManager.loadKDString("导入与导出的文件格式必须保持一致。",
                    "CtBOTPFileUtil_12", BOS_CTBOTP_FORMPLUGIN, new Object[0]));
            return false;
        }
        for (int i = 0; i < metadataFileList.length; i++) {
            String fileName = metadataFileList[i];
            // With ruleType "ctcr", "r1.ctcr" and "r1.ctcrx" are deployed, while files for other
            // rule types in the same folder are ignored.
            if (fileName.endsWith(xmlFileSuffix) || fileName.endsWith(langFileSuffix)) {
                String fullFileName = checkMetadataFilePath + File.separator + fileName;
                File file = new File(fullFileName);
                if (file.exists()) {
                    Path filePath = Paths.get(DevportalUtil.checkFilePath(fullFileName));
                    try (InputStream in = Files.newInputStream(filePath)) {
                        // The buffer is sized to the whole file so one read normally fills it, and
                        // the full buffer is decoded as UTF-8 before deployment.
                        byte[] buffer = new byte[(int) file.length()];
                        int count = 0;
                        while ((count = in.read(buffer)) > 0) {
                            String content = new String(buffer, StandardCharsets.UTF_8);
                            MetadataDao.deployMetadata(content, null, null);
                        }
                    } catch (IOException e) {
                        // An I/O error records the message and the loop continues; the import
                        // then returns false without "success".
                        importResult.put(KEY_ERROR, String.format(ResManager.loadKDString("%s格式文件导入出错。",
                                "CtBOTPFileUtil_11", BOS_CTBOTP_FORMPLUGIN, new Object[0]), ruleType));
                    }
                }
            }
        }
        // The extracted folder is removed whether or not a file failed, and only then is success
        // or failure decided.
        AppUtils.deleteFiles(localPath);
        if (importResult.get(KEY_ERROR) != null) {
            return false;
        }
        importResult.put("success", ResManager.loadKDString("导入成功。", "CtBOTPFileUtil_10", BOS_CTBOTP_FORMPLUGIN, new Object[0]));
        return true;
    }

    @SuppressWarnings("unchecked")
    public boolean uploadRule(String fileUrl, JSONObject importResult) {
        String xmlFileSuffix = "." + ruleType;
        String langFileSuffix = "." + ruleType + "x";

        // 从临时文件服务中获取文件
        TempFileCacheDownloadable cache = (TempFileCacheDownloadable) CacheFactory.getCommonCacheFactory().getTempFileCache();
        TempFileCacheDownloadable.Content zipContent = null;
        try {
            String downLoadParams = new URL(fileUrl).getQuery();
            // Each query parameter is split on "=" and its second part read, so every parameter
            // must carry a value.
            String[] queryParams = downLoadParams.split("&");
            Map<String, String> downloadFileParams = new HashMap<>(queryParams.length);
            for (String queryParam : queryParams) {
                String[] keyValue = queryParam.split("=");
                downloadFileParams.put(keyValue[0], keyValue[1]);
            }
            zipContent = cache.get(downloadFileParams.get("configKey"), downloadFileParams.get("id"));
        } catch (MalformedURLException exp) {
            // The exception object itself is stored, under the upper-case "ERROR" key rather than
            // KEY_ERROR.
            importResult.put("ERROR", exp);
            return false;
        }

        // 解析压缩文件并发布
        // 文件最大不能超过5M
        int maxEntrySize = 5 * 1024 * 1024;
        try (InputStream inStream = zipContent.getInputStream();
             ZipInputStream zipIn = new ZipInputStream(inStream)) {
            ZipEntry zipEntry = null;
            while ((zipEntry = zipIn.getNextEntry()) != null) {
                if (zipEntry.isDirectory()) {
                    continue;
                }
                String metaName = zipEntry.getName();
                // Every file entry must sit under "metadata" and end in ruleType or ruleType plus
                // "x". The first entry that does not aborts the upload, but entries deployed
                // before it stay deployed.
                if (!metaName.startsWith(SUBPATH_METADATA)
                        || !(metaName.endsWith(ruleType) || metaName.endsWith(ruleType + "x"))) {
                    importResult.put("ERROR", ResManager.loadKDString("导入与导出的文件格式必须保持一致。",
                            "CtBOTPFileUtil_12", BOS_CTBOTP_FORMPLUGIN, new Object[0]));

                    return false;
                }
                int len = 0;
                int readByte = 0;
                // A fresh 5 MiB buffer is allocated for each entry, which is then read one byte at
                // a time up to the end of that entry.
                byte[] buf = new byte[maxEntrySize];
                // This test also needs the dot, so for "ctcr" an entry named "metadata/xctcr"
                // passes the check above but is skipped without being deployed.
                if (metaName.endsWith(xmlFileSuffix) || metaName.endsWith(langFileSuffix)) {
                    while ((readByte = zipIn.read()) != -1) {
                        buf[len] = (byte) readByte;
                        len++;
                    }
                    String xmlContent = new String(buf, 0, len, "UTF-8");
                    // ".ctcr" entries end in "cr" and get the compatibility pass before
                    // deployment, writing into the same importResult; ".ctcrx" language entries do
                    // not end in "cr" and skip it.
                    if (metaName.endsWith("cr")) {
                        CtRuleCompatibleImport ruleCompatibleImport = new CtRuleCompatibleImport(0);
                        ruleCompatibleImport.doCompatible(xmlContent, importResult);
                    }

                    MetadataDao.deployMetadata(xmlContent, null, null);
                }
            }
        } catch (Exception e) {
            // Any failure while reading the stream, converting or deploying ends the upload, with
            // the exception stored under "ERROR".
            importResult.put("ERROR", e);

            return false;
        }


        importResult.put("SUCCESS", ResManager.loadKDString("导入成功。", "CtBOTPFileUtil_10", BOS_CTBOTP_FORMPLUGIN, new Object[0]));

        return true;
    }

    @SuppressWarnings("unchecked")
    public FormShowParameter buildCheckInShowParameter(String[] ruleIds, JSONObject buildResult) {
        if (ruleIds == null || ruleIds.length == 0) {
            buildResult.put(KEY_ERROR, ResManager.loadKDString("请提交需要的规则“ruleIds”。",
                    "CtBOTPFileUtil_1", BOS_CTBOTP_FORMPLUGIN, new Object[0]));
            return null;
        }

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("bos_devportal_svn_login");
        showParameter.setCustomParam("type", ruleType);
        showParameter.setCustomParam("issave", false);
        Class<?> designMetaClass = null;
        // Maps the rule type to the design metadata class used to load the rules; any other type
        // leaves it null and is rejected below.
        if (ruleType.equals(Type_ConvertRule)) {
            designMetaClass = DesignConvertRuleMeta.class;
        } else if (ruleType.equals(Type_WriteBackRule)) {
            designMetaClass = DesignWriteBackRuleMeta.class;
        } else if (ruleType.equals(Type_BalanceUpdateRule)) {
            designMetaClass = DesignBalanceRuleMeta.class;
        }
        if (designMetaClass == null) {
            buildResult.put(KEY_ERROR, ResManager.loadKDString("ruleType只能支持cr, wb, bur",
                    "CtBOTPFileUtil_2", BOS_CTBOTP_FORMPLUGIN, new Object[0]));
            return null;
        }
        // Only ids that exist as saved design metadata come back, so ids that were never saved add
        // nothing to idsArray.
        Object[] designMetas = BusinessDataReader.load(ruleIds, OrmUtils.getDataEntityType(designMetaClass));
        JSONArray idsArray = new JSONArray();
        // Collects the distinct non-blank application ids. Rules in app X plus one with a blank
        // app give one id and pass, while apps X and Y give two and are refused.
        HashSet<String> bizAppIds = new HashSet<String>();
        for (Object designMeta : designMetas) {
            String ruleId = ((DesignMeta) designMeta).getId();
            String bizAppId = ((DesignMeta) designMeta).getBizappId();
            idsArray.add(ruleId);
            if (StringUtils.isNotBlank(bizAppId) && !bizAppIds.contains(bizAppId)) {
                bizAppIds.add(bizAppId);
            }
        }
        if (idsArray.size() == 0) {
            buildResult.put(KEY_ERROR, ResManager.loadKDString("请先保存规则。",
                    "CtBOTPFileUtil_3", BOS_CTBOTP_FORMPLUGIN, new Object[0]));
            return null;
        }
        if (bizAppIds.size() == 0) {
            buildResult.put(KEY_ERROR, String.format(ResManager.loadKDString("无法提交，找不到需要提交的%s路径，原因是未明确规则所属的应用。",
                    "CtBOTPFileUtil_4", BOS_CTBOTP_FORMPLUGIN, new Object[0]), "svn"));
            return null;
        }
        if (bizAppIds.size() > 1) {
            buildResult.put(KEY_ERROR, ResManager.loadKDString("请分开提交，每次只能提交属于一个应用的规则。",
                    "CtBOTPFileUtil_5", BOS_CTBOTP_FORMPLUGIN, new Object[0]));
            return null;
        }

        // The login form receives the loaded ids as a JSON array string and the single application
        // id, to pass on to chickInRule.
        showParameter.setCustomParam("ruleids", idsArray.toJSONString());
        showParameter.setCustomParam("bizappid", bizAppIds.iterator().next());

        return showParameter;
    }

    @SuppressWarnings("unchecked")
    public JSONObject chickInRule(JSONObject svnMsg, JSONArray idsArray, String bizAppId) {
        String property = System.getProperty("user.home");
        String filePath = property + File.separator + SUBPATH_METADATA;
        String localPath = svnMsg.getString("localpath");
        String checkLocalPath = DevportalUtil.checkFilePath(localPath);
        // The delete is retried once if the directory still exists, so the checkout starts from an
        // empty location.
        AppUtils.deleteFile(localPath);
        File file = new File(checkLocalPath);
        if (file.exists()) {
            AppUtils.deleteFile(localPath);
        }
        HashSet<String> ruleIds = new HashSet<String>();
        for (int i = 0; i < idsArray.size(); i++) {
            String ruleId = idsArray.getString(i);
            if (StringUtils.isNotBlank(ruleId) && !ruleIds.contains(ruleId)) {
                ruleIds.add(ruleId);
            }
        }
        // The checkout has to come before the files are written, so the commit sees the exported
        // files inside the working copy.
        svnMsg = SVNUtil.checkOutFiles(svnMsg);
        if (svnMsg.get(KEY_ERROR) != null) {
            return svnMsg;
        }
        List<String> exportFiles = new ArrayList<>();
        exportRulesFile(localPath, ruleIds.toArray(new String[ruleIds.size()]), exportFiles, svnMsg);
        if (svnMsg.get(KEY_ERROR) != null) {
            return svnMsg;
        }
        // Only convert rules produce files in exportRuleFile, so for other rule types the list
        // stays empty and this error is returned.
        if (exportFiles.size() > 0) {
            svnMsg = SVNUtil.commitToSVN(exportFiles, svnMsg);
        } else {
            svnMsg.put(KEY_ERROR, ResManager.loadKDString("签入文件为空", "CtBOTPFileUtil_8", BOS_CTBOTP_FORMPLUGIN, new Object[0]));
        }
        return svnMsg;
    }


    /**
     * Does not stop at the first failure; an error key put in checkInMsg stays there while the
     * remaining rules are still written.
     */
    public void exportRulesFile(String exportPath, String[] ruleIds, List<String> exportFiles, JSONObject checkInMsg) {
        for (String ruleId : ruleIds) {
            exportRuleFile(exportPath, ruleId, exportFiles, checkInMsg);
        }
    }

    /**
     * Only the convert-rule type writes anything: each deploy file from CtMetadataDao is saved
     * under exportPath/metadata, and each non-blank returned path is added to exportFiles. Other
     * rule types return without writing.
     */
    public void exportRuleFile(String exportPath, String ruleId, List<String> exportFiles, JSONObject checkInMsg) {
        List<DeployFile> list = null;
        if (ruleType.equals(Type_ConvertRule)) {
            list = CtMetadataDao.getCtConvertRuleDeployFile(ruleId);

            for (DeployFile deployFile : list) {
                String fileName = deployFile.getFileName();
                String fileContent = deployFile.getFileContent();
                String exportFile = saveMetaXmlFile(exportPath, fileName, fileContent, checkInMsg);
                if (StringUtils.isNotBlank(exportFile)) {
                    exportFiles.add(exportFile);
                }
            }
            return;
        }
    }

    /**
     * Matches by suffix, so a type ending in "ctcr", "wb" or "bur" selects its loader, and any
     * other type returns null. Balance-update rules are read through the generic loader with both
     * the main and the language design types.
     */
    public static List<DeployFile> getRuleFile(String ruleType, String ruleId) {
        List<DeployFile> list = null;
        if (ruleType.endsWith(Type_ConvertRule)) {
            list = MetadataDao.getConvertRuleDeployFile(ruleId);
        } else if (ruleType.endsWith(Type_WriteBackRule)) {
            list = MetadataDao.getWriteBackRuleDeployFile(ruleId);
        } else if (ruleType.endsWith(Type_BalanceUpdateRule)) {
            IDataEntityType designMetaType = OrmUtils.getDataEntityType(DesignBalanceRuleMeta.class);
            IDataEntityType designMetaType_Lang = OrmUtils.getDataEntityType(DesignBalanceRuleMetaL.class);
            list = MetadataDao.getCustMetadataDeployFile(ruleId, designMetaType, designMetaType_Lang, Type_BalanceUpdateRule);
        }
        return list;
    }

    /**
     * Returns the written path, or "" when the file cannot be created or an I/O error occurs. Only
     * the I/O error also records a message in checkInMsg.
     */
    private String saveMetaXmlFile(String exportPath, String fileName, final String fileContext, JSONObject checkInMsg) {
        try {
            String fullPath = getMetaXmlPath(exportPath, fileName);
            // The part before the file name is the parent folder, so "/tmp/x/metadata/a.ctcr"
            // split on "a.ctcr" gives "/tmp/x/metadata/" to create.
            String[] abovePath = fullPath.split(fileName);
            File fileAbovePath = new File(DevportalUtil.checkFilePath(abovePath[0]));
            if (!fileAbovePath.exists()) {
                fileAbovePath.mkdirs();
            }
            File file = new File(DevportalUtil.checkFilePath(fullPath));
            if (file.exists()) {
                // An existing file is deleted first so that createNewFile can succeed and the
                // content is written fresh rather than appended.
                boolean deleteFile = file.delete();
                if (deleteFile) {
                    logger.info(file + "delete:" + deleteFile);
                }
            }
            boolean createFileFlag = file.createNewFile();
            if (!createFileFlag) {
                return "";
            }
            Path customFilePath = Paths.get(DevportalUtil.checkFilePath(fullPath));
            try (OutputStream outputStream = Files.newOutputStream(customFilePath);
                 OutputStreamWriter writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8)) {
                writer.write(fileContext);
            }
            return fullPath;
        } catch (IOException e) {
            checkInMsg.put(KEY_ERROR, String.format(ResManager.loadKDString("生成文件：%s出错",
                    "CtBOTPFileUtil_9", BOS_CTBOTP_FORMPLUGIN, new Object[0]), fileName));
            return "";
        }
    }

    private String getMetaXmlPath(String exportPath, String filename) {
        // Always joins with "/", so exportPath "/tmp/x" and "a.ctcr" give
        // "/tmp/x/metadata/a.ctcr".
        return String.format("%s/%s/%s", exportPath, SUBPATH_METADATA, filename);
    }

    @SuppressWarnings("unchecked")
    private void zipFiles(String zipName, String zipPath) {
        JSONArray files = new JSONArray();
        String zipCheckPath = DevportalUtil.checkFilePath(zipPath);
        File file = new File(DevportalUtil.checkFilePath(zipCheckPath));
        if (file.exists()) {
            files.add(zipCheckPath);
        }
        String zipFilePath = zipCheckPath + File.separator + zipName + ".zip";
        Path customZipPath = Paths.get(zipFilePath);
        try (ZipOutputStream out = new ZipOutputStream(Files
                .newOutputStream(customZipPath))) {
            zipFile(files, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Walks directories recursively and adds a file only when its canonical path contains
     * "metadata". The entry name starts at that word, so "C:\tmp\exp\metadata\a.ctcr" becomes
     * "metadata/a.ctcr", the layout importRule and uploadRule expect.
     */
    private void zipFile(JSONArray files, ZipOutputStream out) {
        for (int i = 0; i < files.size(); i++) {
            File file = new File(DevportalUtil.checkFilePath((String) files.get(i)));
            if (file.isDirectory()) {
                File[] listFiles = file.listFiles();
                JSONArray tempFiles = new JSONArray();
                if (listFiles != null) {
                    for (File tempFile : listFiles) {
                        try {
                            tempFiles.add(tempFile.getCanonicalPath());
                        } catch (IOException e) {
                            logger.error(e);
                        }
                    }

                }
                zipFile(tempFiles, out);
            } else {
                String path = null;
                try {
                    path = file.getCanonicalPath();
                } catch (IOException e) {
                    // A file whose canonical path cannot be resolved is logged and left out of the
                    // archive.
                    logger.error(e);
                }
                if (path != null) {
                    Path zipPath = Paths.get(DevportalUtil.checkFilePath(path));
                    int metaIndex = -1;
                    if (path != null && path.contains(SUBPATH_METADATA)) {
                        metaIndex = path.indexOf(SUBPATH_METADATA);
                    }
                    if (metaIndex != -1) {
                        path = path.substring(metaIndex, path.length());
                        if (path != null && path.contains("\\")) {
                            path = path.replace('\\', '/');
                        }
                        try (BufferedInputStream in = new BufferedInputStream(Files.newInputStream(zipPath))) {
                            ZipEntry entry = new ZipEntry(path);
                            entry.setMethod(ZipEntry.DEFLATED);
                            out.putNextEntry(entry);
                            int readCount = 0;
                            // Each file is copied into its deflated entry in 1 KiB chunks, and the
                            // entry is closed before the next file starts.
                            byte[] buf = new byte[1024];
                            while ((readCount = in.read(buf)) != -1) {
                                out.write(buf, 0, readCount);
                            }
                            out.closeEntry();
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        }
    }

}
