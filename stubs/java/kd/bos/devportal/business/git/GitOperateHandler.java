// Stand-in for the host platform's git operations: the app's local repository is the folder git/<app> under the setting ctbotp.datadir, the remote one the folder of the login's git URL.
package kd.bos.devportal.business.git;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.deploy.DeployFile;

public class GitOperateHandler {
    /**
     * Runs the context's operation and hands its result to the plug-in as the host's git forms do on closing:
     * commit (and commitandpush) writes the rules' deploy files into the local repository, push copies the local
     * files to the remote folder, revert deploys the rules' local files, pull copies the remote files into the
     * local repository.
     */
    public void handler(GitContext ctx, AbstractTreeListPlugin plugin) {
        ((stub.FormView) plugin.getView()).print("[git] " + ctx.getOperateKey() + " " + ctx.getType() + " " + ctx.getRuleIds()
                + " app " + ctx.getBizAppId() + " user " + ctx.getUserName());
        Path local = local(ctx);
        try {
            switch (ctx.getOperateKey()) {
                case "commit":
                case "commitandpush":
                    boolean changed = false;
                    for (String id : ctx.getRuleIds()) {
                        for (DeployFile file : MetadataDao.getConvertRuleDeployFile(id)) {
                            Path path = local.resolve(file.getFileName());
                            if (!Files.exists(path) || !Files.readString(path).equals(file.getFileContent())) {
                                Files.createDirectories(local);
                                Files.writeString(path, file.getFileContent());
                                changed = true;
                            }
                        }
                    }
                    if (changed) {
                        Files.write(local.resolve("git.log"), List.of("commit " + ctx.getUserName() + " " + ctx.getRuleIds()),
                                StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                    }
                    Map<String, String> commit = new HashMap<>();
                    commit.put("type", "commit".equals(ctx.getOperateKey()) ? "commit" : "commitandpush");
                    commit.put("result", changed ? "success" : "nochange");
                    commit.put("gitContext", SerializationUtils.toJsonString(ctx));
                    back(plugin, "gitCommitNewCallBack", commit);
                    break;
                case "push":
                    copy(local, Path.of(ctx.getGitUrl()));
                    back(plugin, "gitPushNewCallBack", Map.of("result", "success"));
                    break;
                case "revert":
                    GitOperationUtils.deploy(ctx);
                    back(plugin, "gitRestoreCallBack", "success");
                    break;
                default:
                    copy(Path.of(ctx.getGitUrl()), local);
                    back(plugin, "gitPullUpdateMetaCallBack", SerializationUtils.toJsonString(ctx));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static Path local(GitContext ctx) {
        return Path.of(System.getProperty("ctbotp.datadir", "target/data"), "git", ctx.getBizAppId());
    }

    private static void copy(Path from, Path to) throws IOException {
        Files.createDirectories(to);
        File[] files = from.toFile().listFiles(f -> f.isFile() && !f.getName().equals("git.log"));
        for (File file : files == null ? new File[0] : files) {
            Files.copy(file.toPath(), to.resolve(file.getName()), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void back(AbstractTreeListPlugin plugin, String actionId, Object data) {
        plugin.closedCallBack(new ClosedCallBackEvent(plugin.getView(), actionId, data));
    }
}
